/*
 * Shows a carrier app-pass promotion dialog, either from the member inducement flow or after an
 * update, choosing artwork and OK colours from the device carrier given by CarrierUtils.
 * newInstance stores only the isUpdate flag. onCreate resolves the carrier, the analytics category
 * (from isUpdate) and the action (from the carrier) into fields that customizeBuilder, its
 * listeners and onShow read, so onCreate has to run before them. The image and OK button use
 * listeners from createClickListener, which clear a preference flag, launch the carrier's service,
 * log and dismiss. The close button only logs and dismisses.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.app.AppLauncher.LaunchSource;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.CarrierUtils.Carrier;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 会員誘導時またはアップデート時に表示するパス系アプリ誘導ダイアログ.
 */
public class PassAppliInductionDialogFragmentForMemberInducement extends BaseDialogFragment {
    /**
     * Taken from the device in onCreate, not from the arguments.
     */
    private Carrier carrier;
    private String category;
    /**
     * Stays null when the carrier matches none of onCreate's cases, and every analytics send is
     * then skipped by its TextUtils.isEmpty guard.
     */
    private String action;
    private boolean isUpdate;

    /**
     * Builds a non-cancelable, title-less dialog and puts isUpdate into the factory-created
     * arguments Bundle, which must be non-null; onCreate reads it back under the same key.
     */
    public static PassAppliInductionDialogFragmentForMemberInducement newInstance(boolean isUpdate) {
        MemberInducementDialogFactory factory = new MemberInducementDialogFactory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCancelable(false);
        PassAppliInductionDialogFragmentForMemberInducement fragment = (PassAppliInductionDialogFragmentForMemberInducement) factory.create(false);
        final Bundle args = fragment.getArguments();
        args.putBoolean("FirstMembershipInductionDialogFragment.BUNDLE_KEY_IS_UPDATE", isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 各キャリアのアプリを起動させるクリックリスナを返す.<br>
     * ダイアログを表示させないようにして、各キャリアのアプリを起動させる。
     *
     * @param label ラベル
     * @return クリックリスナ
     */
    private View.OnClickListener createClickListener(final String label) {
        // The same listener shape serves both the image and the OK button; only the analytics
        // label differs.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // メンバーインデュースメントのダイアログの表示フラグをfalseにする
                    PreferenceHelper.putBoolean(activity, "pref_sysazo", "is_show_pass_appli_induction_dialog_for_member_inducement", false);
                    AppLauncher appLauncher = new AppLauncher();
                    switch (carrier) {
                        case NTTDOCOMO:
                            // isUpdate changes only the LaunchSource; each carrier opens the same
                            // URL in both modes.
                            if (isUpdate) {
                                appLauncher.launch(activity, LaunchSource.SugotokuFromDialogUpdate, Uri.parse(UrlBuilder.getSugotokuUrl()));
                            } else {
                                appLauncher.launch(activity, LaunchSource.SugotokuFromDialogForMemberInducement, Uri.parse(UrlBuilder.getSugotokuUrl()));
                            }
                            break;
                        case KDDI:
                        case KDDI_LTE:
                        case KDDI_OTHER:
                            if (isUpdate) {
                                appLauncher.launch(activity, LaunchSource.SmartpassFromDialogUpdate, Uri.parse(UrlBuilder.getSmartpassUrl()));
                            } else {
                                appLauncher.launch(activity, LaunchSource.SmartpassFromDialogForMemberInducement, Uri.parse(UrlBuilder.getSmartpassUrl()));
                            }
                            break;
                        case SOFTBANK:
                            if (isUpdate) {
                                appLauncher.launch(activity, LaunchSource.ApppassFromDialogUpdate, Uri.parse(UrlBuilder.getApppassUrl()));
                            } else {
                                appLauncher.launch(activity, LaunchSource.ApppassFromDialogForMemberInducement, Uri.parse(UrlBuilder.getApppassUrl()));
                            }
                            break;
                    }
                    // Sends only when all three strings are non-empty. The two callers pass
                    // non-empty labels, so this in effect depends on category and action.
                    if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(label)) {
                        AnalyticsTracker.sendEvent(activity, category, action, label, 0L);
                    }
                    // Dismissal happens only inside the activity check, so a detached fragment
                    // stays open.
                    dismiss();
                }
            }
        };
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.pass_appli_registration_dialog_layout_for_member_inducement, null);
        ImageView image = (ImageView) dialogLayout.findViewById(R.id.pass_appli_induction_image);
        Button okButton = (Button) dialogLayout.findViewById(R.id.dialog_button_ok);
        View okButtonLayout = dialogLayout.findViewById(R.id.dialog_button_ok_layout);
        // Update mode reuses the _01 artwork, while inducement mode uses the member_induction
        // images. The colour selector goes on the wrapping layout and the matching text colour on
        // the button itself.
        switch (carrier) {
            case NTTDOCOMO:
                if (isUpdate) {
                    image.setImageResource(R.drawable.pass_appli_induction_image_docomo_01);
                } else {
                    image.setImageResource(R.drawable.pass_appli_induction_image_member_induction_docomo);
                }
                okButtonLayout.setBackgroundResource(R.drawable.btn_dialog_ok_red_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_red_normal));
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                if (isUpdate) {
                    image.setImageResource(R.drawable.pass_appli_induction_image_kddi_01);
                } else {
                    image.setImageResource(R.drawable.pass_appli_induction_image_member_induction_kddi);
                }
                okButtonLayout.setBackgroundResource(R.drawable.btn_dialog_ok_orange_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_orange_normal));
                break;
            case SOFTBANK:
                if (isUpdate) {
                    image.setImageResource(R.drawable.pass_appli_induction_image_softbank_01);
                } else {
                    image.setImageResource(R.drawable.pass_appli_induction_image_member_induction_softbank);
                }
                okButtonLayout.setBackgroundResource(R.drawable.btn_dialog_ok_light_blue_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_light_blue_normal));
                break;
        }
        image.setOnClickListener(createClickListener("無料で使う(画像タップ)"));

        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(createClickListener("無料で使う"));

        View closeButton = dialogLayout.findViewById(R.id.pass_appli_induction_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs 閉じるボタン without launching anything and without touching the preference flag.
                if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
                    AnalyticsTracker.sendEvent(getActivity(), category, action, "閉じるボタン", 0L);
                }
                dismiss();
            }
        });
        builder.setView(dialogLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls getActivity during onCreate, so the fragment must already be attached when this
        // runs.
        carrier = CarrierUtils.getCarrier(getActivity());
        isUpdate = getArguments().getBoolean("FirstMembershipInductionDialogFragment.BUNDLE_KEY_IS_UPDATE");
        if (isUpdate) {
            category = "パス系アプリ訴求ダイアログ(アップデート時)";
        } else {
            category = "パス系アプリ訴求ダイアログ(会員誘導画面)";
        }
        // SoftBank always maps to AppPass_01 here, because this dialog has no random variant.
        switch (carrier) {
            case NTTDOCOMO:
                action = "スゴ得";
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                action = "スマパス";
                break;
            case SOFTBANK:
                action = "AppPass_01";
                break;
        }
    }

    @Override
    protected void onShow(final DialogInterface dialog) {
        super.onShow(dialog);
        // Logs one 表示 event per show under the category and action fixed in onCreate.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
            AnalyticsTracker.sendEvent(getActivity(), category, action, "表示", 0L);
        }
    }

    @Override
    public String getDialogTag() {
        // The tag is the class name, shared by every instance.
        return getClass().getName();
    }

    /**
     * ダイアログを生成するファクトリ.
     */
    private static class MemberInducementDialogFactory extends BaseDialogFragmentFactory {

        /**
         * Factory hook that supplies a fresh instance of this class, which the cast in newInstance
         * depends on.
         */
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newFragment();
        }

        protected PassAppliInductionDialogFragmentForMemberInducement newFragment() {
            return new PassAppliInductionDialogFragmentForMemberInducement();
        }
    }
}
