/*
 * Answers an app-environment query broadcast: when the incoming intent carries the expected
 * password extra, onReceive builds a response intent with action
 * com.sysazo.tool.appenvcheck.APP_ENV_RESPONSE and broadcasts it. buildResponseIntent adds one
 * extra per ExtraKey name, taking values from string resources, AdProperty, FirebaseApp and fixed
 * literals. Each value is added in its own try block, so a failing getter leaves out only its own
 * extra. Intents without the matching password get no reply.
 */
package com.sysazo.property;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.sysazo.local.nttransfer.R;

import java.util.ArrayList;

/**
 * APP環境チェック.
 */
public class AppEnvRequestReceiver extends BroadcastReceiver {

    /**
     * Name of the string extra that isPasswordValid reads from the incoming intent.
     */
    private static final String PASSWORD = "password";
    private static final String NTTOUR_PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * The constant names, through toString(), are the extra keys of the response, so renaming a
     * constant changes the key the receiving side must read.
     */
    private enum ExtraKey {
        PACKAGE_NAME,
        APP_HOME_NAME,
        SOURCE_VERSION,
        SERVER,
        GOOGLE_PLAY_SUBSCRIPTION,
        GOOGLE_ANALYTICS,
        OTHERS,
        OTHERS_LABEL,
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isPasswordValid(intent)) {
            context.sendBroadcast(buildResponseIntent(context));
        }
    }

    private Intent buildResponseIntent(Context context) {
        Intent intent = new Intent("com.sysazo.tool.appenvcheck.APP_ENV_RESPONSE");
        try {
            intent.putExtra(ExtraKey.PACKAGE_NAME.toString(), context.getPackageName());
        } catch (Exception e) {
        }
        try {
            intent.putExtra(ExtraKey.APP_HOME_NAME.toString(), getAppHomeName(context));
        } catch (Exception e) {
        }
        try {
            intent.putExtra(ExtraKey.SOURCE_VERSION.toString(), getSourceVersion());
        } catch (Exception e) {
        }
        try {
            intent.putExtra(ExtraKey.SERVER.toString(), getServer());
        } catch (Exception e) {
        }
        try {
            intent.putExtra(ExtraKey.GOOGLE_PLAY_SUBSCRIPTION.toString(), getPlaySubscription());
        } catch (Exception e) {
        }
        try {
            intent.putExtra(ExtraKey.GOOGLE_ANALYTICS.toString(), getGoogleAnalyticsId(context));
        } catch (Exception e) {
        }
        // getOthers runs before either put, so if it throws (FirebaseApp.getInstance() throws
        // IllegalStateException when no default app is initialised) neither OTHERS nor
        // OTHERS_LABEL is added, and the two lists stay paired.
        try {
            intent.putStringArrayListExtra(ExtraKey.OTHERS.toString(), getOthers());
            intent.putStringArrayListExtra(ExtraKey.OTHERS_LABEL.toString(), getOthersLabel());
        } catch (Exception e) {
        }
        return intent;
    }

    private String getAppHomeName(Context context) {
        return context.getString(R.string.app_name_home_icon);
    }

    private String getGoogleAnalyticsId(Context context) {
        return AdProperty.getAnalyticsId(context);
    }

    private String getSourceVersion() {
        return "0.5.45.0";
    }

    private String getServer() {
        return AdProperty.getServerName();
    }

    private String getPlaySubscription() {
        return AdProperty.getSubscription();
    }

    /**
     * Values are strings in the same order as getOthersLabel: entry 0 is the Firebase GCM sender
     * ID, entry 1 the build environment from AdProperty, then two fixed literals, so OTHERS[i] is
     * read with OTHERS_LABEL[i].
     */
    private ArrayList<String> getOthers() {
        ArrayList<String> ret = new ArrayList<>();

        // String.valueOf turns a null sender ID into the text "null" instead of failing.
        ret.add(String.valueOf(FirebaseApp.getInstance().getOptions().getGcmSenderId()));
        ret.add(String.valueOf(AdProperty.getBuildEnvironment().toString()));
        ret.add(String.valueOf(2016110401));
        ret.add(String.valueOf(false));

        return ret;
    }

    /**
     * Must keep the same count (four) and order as getOthers, because the receiving side pairs the
     * two lists by index.
     */
    private ArrayList<String> getOthersLabel() {
        ArrayList<String> ret = new ArrayList<>();

        ret.add("GCMセンダーID");
        ret.add("エリア品質向き先");
        ret.add("シリアルバージョン(initdb.txt)");
        ret.add("デバッグログ設定(Log.d)");

        return ret;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing extra returns false before
     * equals is reached.
     */
    private boolean isPasswordValid(Intent intent) {
        String password = intent.getStringExtra(PASSWORD);
        return !TextUtils.isEmpty(password) && password.equals(NTTOUR_PASSWORD);
    }

}
