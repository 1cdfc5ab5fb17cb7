/*
 * Runs an authentication step at most once per calendar day before the app continues. onResume
 * compares the stored auth date with today. If they differ, it starts a SmartpassAuthenticator
 * once; otherwise it finishes at once. The authenticator reports through callbacks that either
 * save today's date and finish, or show an error panel whose buttons finish. Each path ends in
 * finishAuth, which closes this activity or swaps it for SplashActivity, then clears the
 * re-authorizing preference flag.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.auth.SmartpassAuthenticator;
import com.sysazo.commons.log.Logger;
import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.SmartpassAuthDateStore;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.ProgressOverlay;
import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

public class SmartpassActivity extends BaseActivity {
    /**
     * Covers the auth layout; its text and colors are set once in onCreate.
     */
    private ProgressOverlay progressOverlay;
    /**
     * Created in startAuthentication and null until then, which is why onPause checks it before
     * cancelling.
     */
    private SmartpassAuthenticator authenticator;
    /**
     * Looked up in onCreate and filled only by onErrorWithDialog.
     */
    private View authErrorLayout;
    private TextView authErrorTitle;
    private TextView authErrorMessage;
    private Button authErrorPositiveButton;
    private Button authErrorNegativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartpass);

        View parent = findViewById(R.id.smartpass_auth_layout);
        progressOverlay = new ProgressOverlay(this, parent);
        progressOverlay.setProgressText(R.string.smartpass_register_progress);
        progressOverlay.setBackgroundColor(getResources().getColor(R.color.smartpass_bg));
        progressOverlay.setTextColor(getResources().getColor(R.color.smartpass_text));

        authErrorLayout = findViewById(R.id.smartpass_auth_error_layout);
        authErrorTitle = (TextView) findViewById(R.id.smartpass_auth_error_title);
        authErrorMessage = (TextView) findViewById(R.id.smartpass_auth_error_message);
        authErrorPositiveButton = (Button) findViewById(R.id.smartpass_auth_error_btn_positive);
        authErrorNegativeButton = (Button) findViewById(R.id.smartpass_auth_error_btn_negative);
    }

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppNoTitleTheme);
    }

    /**
     * Set on the first resume that needs authentication and never reset in this class, so later
     * resumes do not start a second authenticator.
     */
    boolean authStarted = false;
    @Override
    protected void onPause() {
        super.onPause();
        // A plain pause keeps authentication running; cancel is called only when the activity is
        // going away.
        if (isFinishing() && authenticator != null) {
            authenticator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsAuthentication()) {
            if (!authStarted) {
                authStarted = true;
                startAuthentication();
            }
        } else {
            // No authentication is needed, so finishAuth(true) sends the flow to the splash
            // screen.
            finishAuth(true);
        }
    }

    private boolean needsAuthentication() {
        String date = SmartpassAuthDateStore.getAuthDate(this);
        // Authentication is needed when no date is stored or the stored string differs from
        // today's yyyyMMdd string. A date saved on an earlier day no longer matches, so the check
        // repeats on each new day.
        boolean needs = TextUtils.isEmpty(date)
                || !TextUtils.equals(date,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        return needs;
    }

    private void startAuthentication() {
        Logger.d("au", "authenticateSmartpass start");
        progressOverlay.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        authenticator = new SmartpassAuthenticator();
        // The callback is attached before start() is called below, so every result has a handler.
        authenticator.setCallback(new SmartpassAuthenticator.AuthCallback() {

            @Override
            public void onStart() {
                // スマートパス認証開始時
            }

            @Override
            public void onSuccess() {
                // スマートパス認証成功時
                Logger.d("au", "authenticateSmartpass onSuccess");
                // Saving today's date makes needsAuthentication return false for the rest of the
                // same day.
                final String date = DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd);
                SmartpassAuthDateStore.setAuthDate(SmartpassActivity.this, date);
                // toSplash is the inverse of the re-authorizing flag, which defaults to false. An
                // ordinary run therefore goes to the splash screen, while a run with the flag set
                // to true only finishes and logs the other event.
                boolean toSplash = !PreferenceHelper.getBoolean(
                        SmartpassActivity.this, "pref_sysazo",
                        "is_authorizing_smartpass_again", false);
                if (toSplash) {
                    AnalyticsTracker.sendEvent(SmartpassActivity.this, "\u30b9\u30de\u30d1\u30b9\u8a8d\u8a3c",
                            "\u901a\u5e38\u8a8d\u8a3c\u5b8c\u4e86", null, 0L);
                } else {
                    AnalyticsTracker.sendEvent(SmartpassActivity.this, "\u30b9\u30de\u30d1\u30b9\u8a8d\u8a3c",
                            "\u518d\u8a8d\u8a3c\u5b8c\u4e86", null, 0L);
                }
                finishAuth(toSplash);
            }

            @Override
            public void onErrorWithoutDialog(final boolean toSplash) {
                Logger.d("au", "authenticateSmartpass onErrorWithoutDialog");
                // エラーダイアログを出さない場合
                finishAuth(toSplash);
            }

            @Override
            public void onErrorWithDialog(SmartpassAuthenticator.AuthError error, final boolean toSplash) {
                Logger.d("au", "authenticateSmartpass onErrorWithDialog");
                // スマートパス認証エラーダイアログを表示
                final String title = error.getTitle();
                final String message = error.getMessage();
                final String positiveLabel = error.getPositiveButtonText();
                final String negativeLabel = error.getNegativeButtonText();
                final Intent intent = error.getIntent();

                // runOnUiThread runs the view updates on the main thread, as Android requires for
                // view changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // エラーレイアウトを表示
                        authErrorLayout.setVisibility(View.VISIBLE);
                        // エラーのタイトルとメッセージ文をセット
                        authErrorTitle.setText(title);
                        authErrorTitle.setVisibility(View.VISIBLE);
                        authErrorMessage.setText(message);
                        authErrorMessage.setVisibility(View.VISIBLE);
                        // エラーに応じたボタンビュー、またはintentを開くviewをセット
                        if (!TextUtils.isEmpty(positiveLabel)) {
                            authErrorPositiveButton.setText(positiveLabel);
                            authErrorPositiveButton.setVisibility(View.VISIBLE);
                            authErrorPositiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The error's intent is optional, and either way the flow ends
                                    // through finishAuth with the toSplash value the error
                                    // carried.
                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                    finishAuth(toSplash);
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(negativeLabel)) {
                            authErrorNegativeButton.setText(negativeLabel);
                            authErrorNegativeButton.setVisibility(View.VISIBLE);
                            authErrorNegativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishAuth(toSplash);
                                }
                            });
                        }
                    }
                });
            }
        });

        // start() runs on the UI thread and is given the application context rather than this
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authenticator.start(getApplicationContext());
            }
        });

    }

    /**
     * 種々の種別の認証の完了後に呼ばれるメソッド。<br>
     * 本アクティビティを終了して、引数に応じて適切な遷移先に遷移させる。<br>
     *
     * @param toSplash スプラッシュ画面に遷移させる場合はtrue、それ以外はfalse
     */
    private void finishAuth(final boolean toSplash) {
        // false only closes this screen, while true opens SplashActivity without animation and
        // closes this one.
        if (!toSplash) {
            finish();
        } else {
            startActivityAndFinish(SplashActivity.class);
        }

        // Cleared after every outcome, so the next successful authentication goes to the splash
        // screen unless the flag is set to true again.
        PreferenceHelper.putBoolean(this, "pref_sysazo",
                "is_authorizing_smartpass_again", false);
    }

    void startActivityAndFinish(Class<? extends BaseActivity> cls) {
        Intent intent = new Intent(this, cls);
        // 遷移アニメーションを表示させない
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back does not return to
        // authentication.
        finish();
    }
}
