/*
 * Runs an authentication step at most once per calendar day. On create it compares the stored auth
 * date with today's; if they differ it shows the auth fragment for the configured environment with
 * any data URI from the launching intent, and otherwise it completes at once. The fragment reports
 * back through the listener methods. A token stores today's date and the token, then completes. A
 * cancel, or the browser opening, just finishes, and an error shows a dialog that closes the
 * activity on OK. Completion either relaunches SplashActivity or, when the re-auth flag is set,
 * clears that flag and records an event.
 */
package com.sysazo.ui.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.lib.sugotoku.AuthError;
import com.sysazo.lib.sugotoku.SugotokuAuthFragment;
import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.SugotokuAuthDateStore;
import com.sysazo.property.AdProperty;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

public class SugotokuAuthActivity extends BaseActivity implements SugotokuAuthFragment.AuthListener {

    /**
     * Read once per instance from the ad settings, and supplies the host, app ID and key handed to
     * the fragment.
     */
    private final SugotokuEnvironment environment = AdProperty.getSugotokuEnvironment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sugotoku_auth);

        if (isAuthExpired()) {
            // A missing intent gives a null URI instead of failing.
            Uri uri = getIntent() == null ? null : getIntent().getData();
            SugotokuAuthFragment.newInstance(environment.getHost(), environment.getAppId(), environment.getKey(), uri)
                    .show(getSupportFragmentManager(), "Dialog");
        } else {
            finishAuth();
        }
    }

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppTheme);
    }

    @Override
    public void onBrowserOpened() {
        finish();
    }

    @Override
    public void onAuthError(AuthError error) {
        AuthErrorDialog.create(error).showInActivity(this);
    }

    @Override
    public void onTokenReceived(String token) {
        // Stores today's date in the same yyyyMMdd form that isAuthExpired compares against, so
        // authentication is skipped for the rest of the day.
        SugotokuAuthDateStore.setAuthDate(this, DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        SugotokuAuthDateStore.setToken(this, token);

        finishAuth();

        AnalyticsTracker.sendEvent(this, "\u30b9\u30b4\u5f97\u8a8d\u8a3c", "\u901a\u5e38\u8a8d\u8a3c\u5b8c\u4e86", null, 0L);
    }

    @Override
    public void onAuthCancelled() {
        finish();
    }

    /**
     * Because equals is called on today's string, a null stored date simply counts as expired. A
     * date stored yesterday also gives true, while one stored today gives false.
     */
    private boolean isAuthExpired() {
        String date = SugotokuAuthDateStore.getAuthDate(this);
        return !DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd).equals(date);
    }

    private void finishAuth() {

        // The flag defaults to false, so an ordinary completion starts SplashActivity with
        // CLEAR_TOP. A re-auth only resets the flag and records an event before finishing.
        if (!PreferenceHelper.getBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", false)) {
            // 通常の認証完了
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, SplashActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // 再認証完了
            PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", false);

            AnalyticsTracker.sendEvent(this, "\u30b9\u30b4\u5f97\u8a8d\u8a3c", "\u518d\u8a8d\u8a3c\u5b8c\u4e86", null, 0L);
        }

        finish();
    }

    public static class AuthErrorDialog extends BaseDialogFragment {

        public static AuthErrorDialog create(AuthError error) {
            AuthErrorDialogFactory factory = new AuthErrorDialogFactory();
            factory.setTitle(error.getTitle());
            factory.setMessage(error.getMessage());
            factory.setPositiveButton(R.string.common_ok);
            return (AuthErrorDialog) factory.create();
        }

        @Override
        protected void notifyClickListeners(int which) {
            // OK closes the whole host activity, not just the dialog. Other buttons fall through
            // to the base handling.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getActivity().finish();
            } else {
                super.notifyClickListeners(which);
            }
        }

        @Override
        public String getDialogTag() {
            return getClass().getName();
        }

        private static class AuthErrorDialogFactory extends BaseDialogFragmentFactory {

            @Override
            protected BaseDialogFragment createDialogFragment() {
                // Overrides the factory hook so that create() receives an AuthErrorDialog it can
                // cast back.
                return createDialog();
            }

            protected AuthErrorDialog createDialog() {
                return new AuthErrorDialog();
            }
        }
    }

    public enum SugotokuEnvironment {
        BUSINESS("www.dcm-b.jp", "YOUR_BUSINESS_APP_ID", "YOUR_BUSINESS_SECRET_KEY"),
        STAGING("stg.dcm-b.jp", "YOUR_STAGING_APP_ID", "YOUR_STAGING_SECRET_KEY");

        private final String host;
        private final String appId;
        private final String key;

        private SugotokuEnvironment(String host, String appId, String key) {
            this.host = host;
            this.appId = appId;
            this.key = key;
        }

        public String getHost() {
            return host;
        }

        public String getAppId() {
            return appId;
        }

        public String getKey() {
            return key;
        }
    }
}
