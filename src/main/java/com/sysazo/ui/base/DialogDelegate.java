/*
 * Chooses one start-up dialog per showDialog call by checking one-shot flags in the pref_sysazo
 * preferences together with app preference and property checks. The checks run in a fixed priority
 * order and stop at the first dialog shown, so a lower one waits for a later start.
 * showVersionUpDialog picks among the version-up dialogs. isInductionLaunch decides from Remote
 * Config strings whether the current launch count is one on which the repeated pass app prompt
 * appears. handleDismiss reacts to closed dialogs.
 */
package com.sysazo.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.JapanTravelInductionDialogFragment;
import com.sysazo.ui.activity.SplashActivity;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.FirstMembershipInductionDialogFragment;
import com.sysazo.ui.dialog.GCMAcceptDialogFragment;
import com.sysazo.ui.dialog.IntroductionDialogFragment;
import com.sysazo.ui.dialog.IntroductionFunctionDialogFragment;
import com.sysazo.ui.dialog.PassAppliInductionDialogFragment;
import com.sysazo.ui.dialog.PassAppliInductionDialogFragmentForMultiple;
import com.sysazo.ui.dialog.RailInfoPushIntroductionDialogFragment;
import com.sysazo.ui.dialog.RatingDialogFragment;
import com.sysazo.ui.dialog.RecommendRouteDialogFragment;
import com.sysazo.ui.fragment.contents.releasenote.ReleaseNoteDataModel;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.PreferenceHelper;

/**
 * Activityの起動時に出すダイアログと, そのダイアログの結果の処理.<br>
 * Only a page host opened by the splash screen (launchArgs present) shows start-up dialogs, at most
 * one per start, the first due one of: push prompt (is_show_notification_confirm_dialog), rail
 * info push introduction (My rails found by the splash screen, or a reminder after an update), recommend
 * route (first start), version-up dialog (rating / new daily function / release note), member
 * induction (first start), pass app induction (after update), the travel app induction
 * (is_show_japan_travel_induction_dialog) and pass app induction by launch
 * count (Remote Config). Each is due once: its flag is cleared when it is shown. A dismissed
 * force-update dialog closes the activity.
 */
public class DialogDelegate {

    /**
     * All one-shot dialog flags and the launch counter are kept in this preferences file.
     */
    private static final String PREF_FILE = "pref_sysazo";
    private static final String KEY_SHOW_NOTIFICATION_CONFIRM = "is_show_notification_confirm_dialog";
    private static final String KEY_SHOW_RAIL_INFO_PUSH = "is_show_rail_info_push_introduction_dialog";
    private static final String KEY_SHOW_RAIL_INFO_PUSH_AGAIN = "is_show_rail_info_push_introduction_dialog_again";
    private static final String KEY_SHOWN_RAIL_INFO_PUSH = "has_shown_rail_info_push_introduction_dialog";
    private static final String KEY_SHOW_RECOMMEND_ROUTE = "key_is_show_recommend_route_dialog";
    private static final String KEY_SHOW_PASS_APPLI_UPDATE = "is_show_pass_appli_induction_dialog_update";
    private static final String KEY_SHOW_PASS_APPLI_MULTIPLE = "is_show_pass_appli_induction_dialog_for_multiple";
    private static final String KEY_LAUNCH_COUNT = "launch_count_for_pass_appli_induction_dialog";
    private static final String KEY_SHOW_JAPAN_TRAVEL = "is_show_japan_travel_induction_dialog";

    private final BaseActivity activity;
    /**
     * Null for hosts that the splash screen did not open; showDialog then does nothing.
     */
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
        // Without splash data no dialog is shown and no flag is spent.
        if (launchArgs == null) {
            return;
        }
        // This flag is cleared only when showDialogFragment reports success, so a failed show is
        // tried again on the next start; either way the call ends here.
        if (PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_NOTIFICATION_CONFIRM, false)) {
            if (activity.showDialogFragment(GCMAcceptDialogFragment.newInstance(), DialogType.GCM_ACCEPT.getRequestCode())) {
                PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_NOTIFICATION_CONFIRM, false);
            }
            return;
        }
        // 運行情報PUSHの紹介: スプラッシュ画面がMy路線を見つけた場合, または通知設定が「しない」の更新後(再度の案内)
        final boolean hasMyRail = launchArgs.items != null && !launchArgs.items.isEmpty();
        final boolean remind = PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_RAIL_INFO_PUSH_AGAIN, false);
        // Example: with remind false, two My rails and no stored KEY_SHOW_RAIL_INFO_PUSH, the
        // default true makes the dialog due; with an empty list it shows only when remind is set.
        if (remind || (hasMyRail && PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_RAIL_INFO_PUSH, true))) {
            // All three flags are written before the show, so the introduction is not offered
            // again even if the show does not take place.
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_RAIL_INFO_PUSH, false);
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_RAIL_INFO_PUSH_AGAIN, false);
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOWN_RAIL_INFO_PUSH, true);
            activity.showDialogFragment(RailInfoPushIntroductionDialogFragment.newInstance(hasMyRail, remind),
                    DialogType.RAIL_INFO_PUSH_INTRODUCTION.getRequestCode());
            return;
        }
        // Cleared before showing, like the one-shot flags further down.
        if (PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_RECOMMEND_ROUTE, false)) {
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_RECOMMEND_ROUTE, false);
            activity.showDialogFragment(RecommendRouteDialogFragment.newInstance(),
                    DialogType.TRANSFER_SETTINGS_RECOMMEND_ROUTE.getRequestCode());
            return;
        }
        // The version-up flag is cleared first; showVersionUpDialog then asks for exactly one
        // dialog in each of its branches.
        if (AppPreferences.isVersionUp(activity)) {
            AppPreferences.setVersionUpFlag(activity, false);
            showVersionUpDialog();
            return;
        }
        // Pass prompts need the feature enabled and a user who is not a member.
        final boolean inducesPass = AppProperty.isPassInductionEnabled(activity) && !AppProperty.isMember(activity);
        // The first-launch flag is spent even when no prompt applies, and the checks then go on to
        // the next dialogs.
        if (AppPreferences.isFirstLaunch(activity)) {
            AppPreferences.setFirstLaunchFlag(activity, false);
            if (inducesPass) {
                activity.showDialogFragment(FirstMembershipInductionDialogFragment.newInstance(true,
                        CarrierUtils.getCarrier(activity)), DialogType.FIRST_MEMBERSHIP_INDUCTION.getRequestCode());
                return;
            }
        }
        // As with first launch, the update flag is spent even when no prompt applies, and the
        // checks fall through.
        if (PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_PASS_APPLI_UPDATE, false)) {
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_PASS_APPLI_UPDATE, false);
            if (inducesPass) {
                activity.showDialogFragment(PassAppliInductionDialogFragment.newInstance(CarrierUtils.getCarrier(activity)),
                        DialogType.PASS_APPLI_INDUCTION.getRequestCode());
                return;
            }
        }
        // 旅行者向けアプリの案内: フラグが立っていれば一度だけ
        if (PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_JAPAN_TRAVEL, false)) {
            PreferenceHelper.putBoolean(activity, PREF_FILE, KEY_SHOW_JAPAN_TRAVEL, false);
            activity.showDialogFragment(JapanTravelInductionDialogFragment.newInstance(),
                    DialogType.JAPAN_TRAVEL_INDUCTION.getRequestCode());
            return;
        }
        // 複数回目: OKが押されるまで, Remote Configの回数に当たる起動ごとに表示する
        if (inducesPass && PreferenceHelper.getBoolean(activity, PREF_FILE, KEY_SHOW_PASS_APPLI_MULTIPLE, false)) {
            // This flag is not cleared here, so the prompt can come back; this class only reads
            // the launch count and never writes it.
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            int launchCount = PreferenceHelper.getInt(activity, PREF_FILE, KEY_LAUNCH_COUNT, 0);
            // The three Remote Config values are fetched as strings and judged by
            // isInductionLaunch.
            if (isInductionLaunch(launchCount, remoteConfig.getString("trn_pass_recommend_dialog_first_num"),
                    remoteConfig.getString("trn_pass_recommend_dialog_multiple_num"),
                    remoteConfig.getString("trn_pass_recommend_dialog_max_num"))) {
                activity.showDialogFragment(PassAppliInductionDialogFragmentForMultiple.newInstance(),
                        DialogType.PASS_APPLI_INDUCTION_FOR_MULTIPLE.getRequestCode());
            }
        }
    }

    /**
     * バージョンアップ後の最初の起動: 評価が必須の版は評価ダイアログ, 日常機能が未登録なら新機能の紹介,
     * それ以外はリリースノート(未評価なら評価ボタン付き).
     */
    private void showVersionUpDialog() {
        // Rating comes first when this version requires it and the user has not reviewed yet.
        if (AppProperty.isRatingRequired(activity) && !AppPreferences.isReviewed(activity)) {
            activity.showDialogFragment(RatingDialogFragment.newInstance(), DialogType.RATING.getRequestCode());
            return;
        }
        ReleaseNoteDataModel releaseNote = new ReleaseNoteDataModel(activity);
        // The new function introduction needs daily data that is not yet registered and at least
        // one release note.
        if (!PreferenceHelper.getBoolean(activity, "pref_daily", "is_register_daily_data", false)
                && releaseNote.releasenotes != null && !releaseNote.releasenotes.isEmpty()) {
            // These two switches travel with the model in the arguments Bundle.
            releaseNote.showsLatestVersion = true;
            releaseNote.showsPromotionImage = true;
            IntroductionFunctionDialogFragment fragment = new IntroductionFunctionDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("IntroductionFunctionDialogFragment.BUNDLE_KEY_RELEASE_NOTE_DATA_MODELs", releaseNote);
            fragment.setArguments(args);
            activity.showDialogFragment(fragment, DialogType.INTRODUCTION_FUNCTION.getRequestCode());
            return;
        }
        // The release note dialog gets a rating button only when reviews are enabled and rating is
        // not done yet.
        boolean showRating = AppProperty.isReviewEnabled(activity) && !AppPreferences.isRatingDone(activity);
        activity.showDialogFragment(IntroductionDialogFragment.newInstance(showRating, false),
                DialogType.INTRODUCTION.getRequestCode());
    }

    /**
     * @return 起動回数が 初回の回数, またはそれ以降 間隔の回数ごと(最大の回数まで) に当たるか.
     * 値のどれかが空か数でなければ表示しない
     */
    static boolean isInductionLaunch(int launchCount, String firstNum, String multipleNum, String maxNum) {
        // Any missing value turns the prompt off.
        if (TextUtils.isEmpty(firstNum) || TextUtils.isEmpty(multipleNum) || TextUtils.isEmpty(maxNum)) {
            return false;
        }
        // A value that is not an integer, such as "2.5", returns false instead of throwing.
        try {
            int first = Integer.parseInt(firstNum);
            int multiple = Integer.parseInt(multipleNum);
            int max = Integer.parseInt(maxNum);
            // A match on first wins even when first exceeds max or multiple is 0.
            if (launchCount == first) {
                return true;
            }
            // Example: first 3, multiple 5 and max 20 give true at 3, 8, 13 and 18, and false at
            // 10 or 23; a multiple of 0 or less allows only the first launch.
            return multiple > 0 && launchCount > first && launchCount <= max && (launchCount - first) % multiple == 0;
        } catch (NumberFormatException e) {
            return false;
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
        // A null type is ignored.
        if (type == null) {
            return;
        }
        switch (type) {
            // Only the forced update dialog changes the activity when it is dismissed.
            case FORCED_UPDATE:
                // 強制アップデートを閉じた場合は使わせない
                activity.finish();
                break;
            default:
                break;
        }
    }
}
