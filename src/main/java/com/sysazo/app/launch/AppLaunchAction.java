package com.sysazo.app.launch;

import android.content.Intent;

/**
 * アプリ起動時の要求(種別と起動Intent).
 */
public class AppLaunchAction {

    private final LaunchType launchType;
    private final Intent intent;

    public AppLaunchAction(LaunchType launchType, Intent intent) {
        this.launchType = launchType;
        this.intent = intent;
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public Intent getIntent() {
        return intent;
    }
}
