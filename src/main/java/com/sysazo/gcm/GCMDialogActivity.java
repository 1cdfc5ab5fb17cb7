/*
 * Shows a dialog for a rail operating-information push notification that can appear over the lock
 * screen. Title and message come from the launching intent's extras, with string resources as
 * fallbacks. The open button's color depends on the app variant reported by AppProperty. The open
 * button launches a variant-specific custom-scheme URI carrying the rail code and name, cancels
 * the originating notification and closes, while the close button only finishes. onResume toggles
 * the wallpaper flag depending on whether the keyguard is showing.
 */
package com.sysazo.gcm;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drm.validation.client.AppUpdateChecker;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.BaseTransferActivity;

public class GCMDialogActivity extends BaseTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For the AppPass variant an update check runs first; both of its exceptions are ignored
        // so the dialog is still shown.
        if (AppProperty.isAppPass(this)) {
            try {
                AppUpdateChecker.checkForUpdate(this);
            } catch (AppUpdateChecker.AppUpdateNetworkException ignore) {
            } catch (AppUpdateChecker.AppUpdateException e) {
            }
        }

        // Records a display event with a null label and a value of 0.
        AnalyticsTracker.sendEvent(this, "PUSH\u901a\u77e5\u753b\u9762",
                "\u904b\u884c\u60c5\u5831PUSH\u901a\u77e5\u30c0\u30a4\u30a2\u30ed\u30b0\u8868\u793a", null, 0L);

        Intent intent = getIntent();
        String trinfoAttention = intent.getStringExtra("trinfo_notification_attention");
        String trinfoTitle = intent.getStringExtra("trinfo_notification_title");
        // A missing or empty extra falls back to the default resource text; the message below does
        // the same.
        if (TextUtils.isEmpty(trinfoTitle)) {
            trinfoTitle = getString(R.string.railinfo_notification_content_title);
        }
        String trinfoMessage = intent.getStringExtra("trinfo_notification_message");
        if (TextUtils.isEmpty(trinfoMessage)) {
            trinfoMessage = getString(R.string.railinfo_notification_content_text);
        }
        final String railCode = intent.getStringExtra("rail_id");
        final String railName = intent.getStringExtra("rail_name");
        // -1 means no notification id was supplied and is checked before cancelling.
        final int notificationId = intent.getIntExtra("trinfo_notification_id", -1);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the view becomes the whole content view.
        View view = inflater.inflate(R.layout.gcm_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.gcm_dialog_title);
        TextView message = (TextView) view.findViewById(R.id.gcm_dialog_message);
        TextView closeBtn = (TextView) view.findViewById(R.id.gcm_dialog_close_btn);
        TextView openBtn = (TextView) view.findViewById(R.id.gcm_dialog_open_btn);

        // Checks run in the order Sugotoku, AppPass, Smartpass, and the first match wins.
        if (AppProperty.isSugotoku(this)) {
            openBtn.setBackgroundResource(R.drawable.btn_dialog_ok_red_selector);
        } else if (AppProperty.isAppPass(this)) {
            openBtn.setBackgroundResource(R.drawable.btn_dialog_ok_light_blue_selector);
        } else if (AppProperty.isSmartpass(this)) {
            openBtn.setBackgroundResource(R.drawable.btn_dialog_ok_orange_selector);
        } else {
            openBtn.setBackgroundResource(R.drawable.btn_dialog_ok_green_selector);
        }

        title.setText(trinfoTitle);
        message.setText(trinfoMessage);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder builder = new Uri.Builder();
                if (AppProperty.isSugotoku(GCMDialogActivity.this)) {
                    builder.path("launchdocomotransfer://com.sysazo/railinfo");
                } else if (AppProperty.isSmartpass(GCMDialogActivity.this)) {
                    builder.path("launchbutransfer://com.sysazo/railinfo");
                } else if (AppProperty.isAppPass(GCMDialogActivity.this)) {
                    builder.path("launcapppasstransfer://com.sysazo/railinfo");
                } else {
                    builder.path("launchnavitimetransfer://com.sysazo/railinfo");
                }
                builder.appendQueryParameter("railCode", railCode);
                builder.appendQueryParameter("railName", railName);

                Uri built = builder.build();
                Uri uri = Uri.parse(built.getPath() + "?" + built.getEncodedQuery());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Marks the launch as coming from this dialog for the receiving screen.
                intent.putExtra("key_from_notification_raiinfo_dialog", true);
                startActivity(intent);

                // Removes the status-bar notification once the user has acted on it.
                if (notificationId != -1) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(notificationId);
                }
                finish();
            }
        });

        setContentView(view);
        // Lets the window show over the keyguard and turn the screen on when it is started from a
        // push.
        showOverLockScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume because the lock state can change. The wallpaper is shown
        // behind the dialog only while the keyguard restricts input.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    private void showOverLockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
