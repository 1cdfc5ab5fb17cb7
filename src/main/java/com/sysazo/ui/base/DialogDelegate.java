package com.sysazo.ui.base;

import com.sysazo.ui.activity.SplashActivity;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.GCMAcceptDialogFragment;
import com.sysazo.util.PreferenceHelper;

/**
 * Activityの起動時に出すダイアログと, そのダイアログの結果の処理.<br>
 * showDialog shows the push-notification prompt once when the start-up flag
 * is_show_notification_confirm_dialog (set by MainActivity after an update) is on. A dismissed
 * force-update dialog closes the activity.
 */
public class DialogDelegate {

    private static final String PREF_FILE = "pref_sysazo";
    private static final String KEY_SHOW_NOTIFICATION_CONFIRM = "is_show_notification_confirm_dialog";

    private final BaseActivity activity;
    private final SplashActivity.RailSettingValues launchArgs;

    /**
     * @param launchArgs スプラッシュ画面から渡されたMyレール設定 (ない場合null)
     */
    public DialogDelegate(BaseActivity activity, SplashActivity.RailSettingValues launchArgs) {
        this.activity = activity;
        this.launchArgs = launchArgs;
    }

    /**
     * @return スプラッシュ画面から渡されたMyレール設定 (ない場合null)
     */
    public SplashActivity.RailSettingValues getLaunchArgs() {
        return launchArgs;
    }

    /**
     * 表示待ちの起動時ダイアログがあれば表示する.
     */
    public void showDialog() {
        if (PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_NOTIFICATION_CONFIRM, false)) {
            if (activity.showDialogFragment(GCMAcceptDialogFragment.newInstance(), DialogType.GCM_ACCEPT.getRequestCode())) {
                PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_NOTIFICATION_CONFIRM, false);
            }
        }
    }

    /**
     * ダイアログのボタンが押された. 起動時ダイアログはどれもボタンの処理を自分で行うため,
     * ここで行うことはない.
     */
    public void handleClick(DialogType type, int which) {
    }

    /**
     * ダイアログが閉じられた.
     */
    public void handleDismiss(DialogType type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case FORCED_UPDATE:
                // 強制アップデートを閉じた場合は使わせない
                activity.finish();
                break;
            default:
                break;
        }
    }
}
