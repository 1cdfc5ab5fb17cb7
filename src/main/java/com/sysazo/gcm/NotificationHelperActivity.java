/*
 * Trampoline activity opened from a notification. It reads the BOOTACTIVITY extra, starts the
 * activity class mapped to that key with all the incoming extras, runs the action mapped to the
 * same key, and then finishes itself. registerTargets must run before the lookups, because both
 * maps start out empty.
 */
package com.sysazo.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * 通知の起動先Activityを開き、対応する処理を実行する。
 */
public class NotificationHelperActivity extends BaseActivity {

    private final HashMap<String, Class<?>> activityClassMap = new HashMap<>();
    private final HashMap<String, Action> actionMap = new HashMap<>();

    interface Action {
        void perform();
    }

    /**
     * Both maps use the same key, so a notification key can open a screen, run an action, or do
     * both. An unknown key matches neither map and the helper just closes.
     */
    private void registerTargets() {
        activityClassMap.put("RAILINFODETAIL", RailInfoFunctionActivity.class);
        actionMap.put("RAILINFODETAIL", new RailInfoActionHandler(this));
    }

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppTheme);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTargets();

        final Intent intent = getIntent();
        final String bootActivityName = intent.getExtras().getString("BOOTACTIVITY");
        final Class activityClass = activityClassMap.get(bootActivityName);
        if (activityClass != null) {
            final Intent newIntent = new Intent(this, activityClass);
            // Copies every extra from the notification intent, including BOOTACTIVITY, so the
            // target screen gets the same parameters.
            newIntent.putExtras(intent);
            startActivity(newIntent);
        }

        // The action runs after startActivity has been called, and it runs whether or not a target
        // class was found for the key.
        final Action action = actionMap.get(bootActivityName);
        if (action != null) {
            action.perform();
        }

        // Finishes on every path, so this helper never stays in the back stack.
        finish();
    }
}
