/*
 * Entry activity for the daily feature. After the base class checks, it records a DAILY use and
 * then picks its first page from a stored preference: the daily page once daily data has been
 * registered, and the tutorial top page otherwise.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.ui.fragment.contents.daily.DailyFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialTopFragment;

public class DailyFunctionActivity extends BaseTransferActivity {

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, DailyFunctionActivity.class);
        // CLEAR_TOP means that if this activity already exists in the task, the activities above
        // it are cleared and that instance is reused instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished or redirected the activity, no tracking
        // happens and no page is started.
        if (isFinishing()) {
            return;
        }
        if (isRedirected()) {
            return;
        }
        FunctionTracker.track(this, FunctionType.DAILY);
        // デイリーフラグで画面分岐.
        final boolean isRegisterDaily = PreferenceHelper.getBoolean(this, "pref_daily", "is_register_daily_data", false);
        if (isRegisterDaily) {
            startPage(DailyFragment.newInstance(), true);
        } else {
            startPage(DailyTutorialTopFragment.newInstance(), true);
        }
    }
}
