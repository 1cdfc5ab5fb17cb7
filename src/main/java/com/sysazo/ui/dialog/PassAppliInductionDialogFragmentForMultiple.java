/*
 * Shows a non-cancelable promotion dialog. The picture, the OK button colours, the analytics label
 * and the URL that gets opened all depend on the carrier that onCreate detects. onCreate fills
 * carrier and serviceLabel before onCreateDialog calls createView, which reads carrier to style
 * the layout. Tapping the picture or the OK button opens a carrier-specific URL through
 * AppLauncher, logs which control was used and dismisses the dialog, and the OK button also clears
 * a preference flag. The close button only dismisses and logs, and each showing logs a display
 * event.
 */
package com.sysazo.ui.dialog;

import android.app.Dialog;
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
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.BaseDialogFragment;

/**
 * 2回以上の起動の場合に表示されるダイアログ.
 */
public class PassAppliInductionDialogFragmentForMultiple extends BaseDialogFragment {

    /**
     * Set once in onCreate and then read by createView and by every click listener, so it must not
     * be used before onCreate has run.
     */
    private CarrierUtils.Carrier carrier;
    /**
     * Stays null for carriers outside the three handled groups; every tracking call checks it with
     * isEmpty, so such devices send no analytics events at all.
     */
    private String serviceLabel;

    /**
     * Builds the listener shared by the picture and the OK button; buttonTitle is the only thing
     * that tells the two apart in analytics.
     */
    private View.OnClickListener createClickListener(final String buttonTitle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // A detached fragment has no activity, so the tap is ignored and the dialog is not
                // dismissed.
                if (activity == null) {
                    return;
                }

                // Only the OK button writes false to this preference; a tap on the picture opens
                // the same URL but leaves the flag as it was.
                if (view.getId() == R.id.dialog_button_ok) {
                    PreferenceHelper.putBoolean(activity, "pref_sysazo",
                            "is_show_pass_appli_induction_dialog_for_multiple", false);
                }

                AppLauncher launcher = new AppLauncher();
                // Uses the same carrier groups as createView and onCreate; for any other carrier
                // nothing is launched and, because serviceLabel is null, nothing is logged, so the
                // tap only dismisses.
                switch (carrier) {
                    case NTTDOCOMO:
                        launcher.launch(activity, AppLauncher.LaunchSource.SugotokuFromDialogForMultiple, Uri.parse(UrlBuilder.getSugotokuUrl()));
                        break;
                    case KDDI:
                    case KDDI_LTE:
                    case KDDI_OTHER:
                        launcher.launch(activity, AppLauncher.LaunchSource.SmartpassFromDialogForMemberInducement, Uri.parse(UrlBuilder.getSmartpassUrl()));
                        break;
                    case SOFTBANK:
                        launcher.launch(activity, AppLauncher.LaunchSource.ApppassFromDialogForMemberInducement, Uri.parse(UrlBuilder.getApppassUrl()));
                        break;
                    default:
                        break;
                }

                // トラッキング.
                if (!TextUtils.isEmpty(serviceLabel) && !TextUtils.isEmpty(buttonTitle)) {
                    AnalyticsTracker.sendEvent(activity, "パス系アプリ訴求ダイアログ(複数回起動時)", serviceLabel, buttonTitle, 0L);
                }

                // Dismisses after the launch and the tracking, so both run while the fragment is
                // still attached.
                dismiss();
            }
        };
    }

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        View dialogView = inflater.inflate(R.layout.pass_appli_registration_dialog_layout_for_member_inducement, null);

        ImageView induceView = (ImageView) dialogView.findViewById(R.id.pass_appli_induction_image);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_button_ok);
        View okButtonContainer = dialogView.findViewById(R.id.dialog_button_ok_layout);

        // The default case keeps the layout's own picture and button styling.
        switch (carrier) {
            case NTTDOCOMO:
                induceView.setImageResource(R.drawable.pass_appli_induction_image_member_induction_docomo);
                okButtonContainer.setBackgroundResource(R.drawable.btn_dialog_ok_red_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_red_normal));
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                induceView.setImageResource(R.drawable.pass_appli_induction_image_member_induction_kddi);
                okButtonContainer.setBackgroundResource(R.drawable.btn_dialog_ok_orange_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_orange_normal));
                break;
            case SOFTBANK:
                induceView.setImageResource(R.drawable.pass_appli_induction_image_member_induction_softbank);
                okButtonContainer.setBackgroundResource(R.drawable.btn_dialog_ok_light_blue_selector);
                okButton.setTextColor(getResources().getColor(R.color.dialog_button_light_blue_normal));
                break;
            default:
                break;
        }

        // 画像タップ時の処理を設定.
        induceView.setOnClickListener(createClickListener("無料で使う(画像タップ)"));
        // OKボタンタップ時の処理を設定
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(createClickListener("無料で使う"));

        // The close button dismisses first and logs afterwards, and it touches no preference, so
        // closing leaves the dialog free to appear again.
        dialogView.findViewById(R.id.pass_appli_induction_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // トラッキング.
                        if (!TextUtils.isEmpty(serviceLabel)) {
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ(複数回起動時)", serviceLabel, "閉じるボタン", 0L);
                        }
                    }
                });

        return dialogView;
    }

    public static PassAppliInductionDialogFragmentForMultiple newInstance() {
        return new PassAppliInductionDialogFragmentForMultiple();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carrier = CarrierUtils.getCarrier(getActivity());
        switch (carrier) {
            case NTTDOCOMO:
                serviceLabel = "スゴ得";
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                serviceLabel = "スマパス";
                break;
            case SOFTBANK:
                serviceLabel = "AppPass";
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(createView());

        // With cancelable false, the back key and outside touches do not close the dialog; only
        // the picture, the OK button or the close button can.
        setCancelable(false);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        // The listener fires on every showing, so a dialog that is recreated logs the display
        // event again.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // トラッキング.
                if (!TextUtils.isEmpty(serviceLabel)) {
                    AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ(複数回起動時)", serviceLabel, "表示", 0L);
                }
            }
        });
        return alertDialog;
    }


    @Override
    public String getDialogTag() {
        // The fully qualified class name serves as the fragment tag, so this dialog has exactly
        // one tag value.
        return getClass().getName();
    }
}
