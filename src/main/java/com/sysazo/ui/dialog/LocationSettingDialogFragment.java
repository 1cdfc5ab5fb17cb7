/*
 * Asks the user whether to open the system location settings, built through the shared dialog
 * factory with a title, message and two buttons. Cancel records in preferences that the prompt has
 * been shown; the positive button launches the settings screen; any other button value is ignored.
 */
package com.sysazo.ui.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 位置情報設定変更確認ダイアログ
 */
public class LocationSettingDialogFragment extends AlertDialogFragment {

    /**
     * Makes factory.create() create a LocationSettingDialogFragment, so the cast in newInstance
     * holds.
     */
    private static class Builder extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new LocationSettingDialogFragment();
        }
    }

    /**
     * インスタンスを作って返す.
     */
    public static LocationSettingDialogFragment newInstance() {
        // The factory supplies the fragment instance and applies the texts; the cast is valid only
        // because Builder returns this class.
        Builder factory = new Builder();
        factory.setTitle(R.string.location_setteing_dialog_title);
        factory.setMessage(R.string.location_setteing_message);
        factory.setPositiveButton(R.string.location_setteing_btn);
        factory.setNegativeButton(R.string.common_cancel);
        return (LocationSettingDialogFragment) factory.create();
    }

    @Override
    protected void notifyClickListeners(int which) {

        switch (which) {
            case AlertDialog.BUTTON_NEGATIVE:
                // Only Cancel sets this flag; choosing the settings screen leaves it unchanged.
                PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", true);
                break;
            case AlertDialog.BUTTON_POSITIVE:
                // 位置情報サービス設定Activityへ遷移する
                Intent locationSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationSetting.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(locationSetting);
                break;
        }
    }

    @Override
    public String getDialogTag() {
        // The class name is used as the fragment tag.
        return getClass().getName();
    }
}
