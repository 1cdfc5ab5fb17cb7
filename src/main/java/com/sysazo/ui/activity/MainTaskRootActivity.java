/*
 * Chooses the first real screen from the app property flags and replaces itself with it. Smartpass
 * builds clear the Smartpass re-authorization flag and go to SmartpassActivity. Sugotoku builds
 * and builds that require an EULA go to FirstBootEulaActivity, and all others go to
 * SplashActivity.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.util.PreferenceHelper;

/*
 * アプリの最初のルートとなるActivityです.
 *
 * アプリの種別によって遷移先を分岐します.
 * ( 例 : SmartPass の場合は SmartpassActivity に遷移する等 )
 */
public class MainTaskRootActivity extends BaseActivity {

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppNoTitleTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks run in this order, so Smartpass wins when several flags are true.
        if (AppProperty.isSmartpass(this)) {
            // SmartPassの場合 => SmartpassActivity へ遷移.
            PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_smartpass_again", false);
            navigateTo(SmartpassActivity.class);
        } else if (AppProperty.isSugotoku(this)) {
            // すごとくの場合　=> FirstBootEulaActivity へ遷移.
            navigateTo(FirstBootEulaActivity.class);
        } else if (AppProperty.requiresEula(this)) {
            // EULA表示対象の場合　=> FirstBootEulaActivity へ遷移.
            navigateTo(FirstBootEulaActivity.class);
        } else {
            // それ以外の場合
            navigateTo(SplashActivity.class);
        }
    }

    void navigateTo(Class<? extends BaseActivity> clazz) {
        startActivity(new Intent(this, clazz));
        finish();
        // The splash close animation is applied after finish, so it covers the switch from this
        // activity to the target.
        overridePendingTransition(R.anim.activity_splash_close_enter, R.anim.activity_splash_close_exit);
    }
}
