/*
 * Shows a promotion dialog for a carrier's app-pass service, choosing the image, button texts and
 * OK colour from the Carrier passed to newInstance and kept in the fragment arguments. newInstance
 * builds the fragment through the nested factory. customizeBuilder then inflates the layout and
 * wires three click targets, and onShow logs a display event. The image and the OK button both
 * open the carrier's service URL through AppLauncher, log an event and dismiss. The cancel button
 * only dismisses and logs. For SoftBank, a random per-instance variant picks one of two image and
 * text sets and tags every event with the matching action so the two can be compared.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.app.AppLauncher.LaunchSource;
import com.sysazo.util.CarrierUtils.Carrier;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class PassAppliInductionDialogFragment extends BaseDialogFragment {

    /**
     * Random choice of the SoftBank variant. Math.random() lies in [0,1), so times 2 lies in
     * [0,2), and the int cast truncates to 0 or 1; for example 0.73 gives 1.46, then 1. It is
     * rolled each time an instance is constructed and is not stored in the arguments. All readers
     * within one instance agree, but a newly constructed instance rolls again.
     */
    int softbankVariant = (int)(Math.random() * 2);

    /**
     * Builds a non-cancelable dialog with no title or message, because the inflated layout
     * supplies all content. This relies on factory.create having given the fragment a non-null
     * arguments Bundle, since getArguments() is written to directly. customizeBuilder and onShow
     * read the carrier back under the same key string, so the three copies of the key must stay
     * identical.
     */
    public static PassAppliInductionDialogFragment newInstance(final Carrier carrier) {
        DialogFactory factory = new DialogFactory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCancelable(false);
        // The cast holds because DialogFactory.createDialogFragment returns this class.
        PassAppliInductionDialogFragment fragment = (PassAppliInductionDialogFragment) factory.create(false);
        final Bundle args = fragment.getArguments();
        args.putSerializable("FirstMembershipInductionDialogFragment.BUNDLE_KEY_CARRIER", carrier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        // Inflated with a null parent because the view is attached only through builder.setView at
        // the end of this method.
        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.pass_appli_registration_dialog_layout, null);
        final Carrier carrier = (Carrier)getArguments().getSerializable("FirstMembershipInductionDialogFragment.BUNDLE_KEY_CARRIER");
        ImageView image = (ImageView) dialogLayout.findViewById(R.id.pass_appli_induction_image);
        Button ok = (Button) dialogLayout.findViewById(R.id.dialog_button_ok);
        Button cancel = (Button) dialogLayout.findViewById(R.id.dialog_button_cancel);
        // Tapping the image does the same as the OK button but logs the label 無料で使う(画像タップ), so
        // image taps and button taps can be told apart.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the fragment is detached, nothing is launched or logged and the dialog is
                // not dismissed, because AppLauncher and AnalyticsTracker both need the Activity.
                if (getActivity() != null) {
                    AppLauncher appLauncher = new AppLauncher();
                    // The three KDDI values share one path. A carrier that matches no case
                    // launches nothing and sends no event, but the dialog is still dismissed.
                    switch (carrier) {
                        case NTTDOCOMO:
                            appLauncher.launch(getActivity(), LaunchSource.SugotokuFromDialog, Uri.parse(UrlBuilder.getSugotokuUrl()));
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スゴ得_01", "無料で使う(画像タップ)", 0L);
                            break;
                        case KDDI:
                        case KDDI_LTE:
                        case KDDI_OTHER:
                            appLauncher.launch(getActivity(), LaunchSource.SmartpassFromDialog, Uri.parse(UrlBuilder.getSmartpassUrl()));
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スマパス_01", "無料で使う(画像タップ)", 0L);
                            break;
                        case SOFTBANK:
                            appLauncher.launch(getActivity(), LaunchSource.ApppassFromDialog, Uri.parse(UrlBuilder.getApppassUrl()));
                            // The action string follows softbankVariant so that each click is
                            // credited to the artwork the switch below chose for this same
                            // instance.
                            if (softbankVariant == 0) {
                                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_01", "無料で使う(画像タップ)", 0L);
                            }
                            else {
                                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_02", "無料で使う(画像タップ)", 0L);
                            }
                            break;
                    }
                    dismiss();
                }
            }
        });
        // Sets the image, texts and OK background per carrier; only SoftBank varies its image and
        // texts by softbankVariant. A carrier outside these cases keeps whatever the layout
        // defines.
        switch (carrier) {
            case NTTDOCOMO:
                image.setImageResource(R.drawable.pass_appli_induction_image_docomo_01);
                ok.setText(R.string.pass_appli_induction_button_try_01);
                cancel.setText(R.string.pass_appli_induction_button_not_try_01);
                ok.setBackgroundResource(R.drawable.btn_dialog_ok_red_selector);
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                image.setImageResource(R.drawable.pass_appli_induction_image_kddi_01);
                ok.setText(R.string.pass_appli_induction_button_try_01);
                cancel.setText(R.string.pass_appli_induction_button_not_try_01);
                ok.setBackgroundResource(R.drawable.btn_dialog_ok_orange_selector);
                break;
            case SOFTBANK:
                if (softbankVariant == 0) {
                    image.setImageResource(R.drawable.pass_appli_induction_image_softbank_01);
                    ok.setText(R.string.pass_appli_induction_button_try_01);
                    cancel.setText(R.string.pass_appli_induction_button_not_try_01);
                }
                else {
                    image.setImageResource(R.drawable.pass_appli_induction_image_softbank_02);
                    ok.setText(R.string.pass_appli_induction_button_try_02);
                    cancel.setText(R.string.pass_appli_induction_button_not_try_02);
                }
                ok.setBackgroundResource(R.drawable.btn_dialog_ok_light_blue_selector);
                break;
        }

        ok.setVisibility(View.VISIBLE);
        // Same launch, log and dismiss flow as the image tap, differing only in the label 無料で使う.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    AppLauncher appLauncher = new AppLauncher();
                    switch (carrier) {
                        case NTTDOCOMO:
                            appLauncher.launch(getActivity(), LaunchSource.SugotokuFromDialog, Uri.parse(UrlBuilder.getSugotokuUrl()));
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スゴ得_01", "無料で使う", 0L);
                            break;
                        case KDDI:
                        case KDDI_LTE:
                        case KDDI_OTHER:
                            appLauncher.launch(getActivity(), LaunchSource.SmartpassFromDialog, Uri.parse(UrlBuilder.getSmartpassUrl()));
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スマパス_01", "無料で使う", 0L);
                            break;
                        case SOFTBANK:
                            appLauncher.launch(getActivity(), LaunchSource.ApppassFromDialog, Uri.parse(UrlBuilder.getApppassUrl()));
                            if (softbankVariant == 0) {
                                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_01", "無料で使う", 0L);
                            }
                            else {
                                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_02", "無料で使う", 0L);
                            }
                            break;
                    }
                    dismiss();
                }
            }
        });

        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before logging and launches nothing; the event records the refusal
                // label 無料だけど使わない under the same carrier and variant action as the other events.
                dismiss();
                switch (carrier) {
                    case NTTDOCOMO:
                        AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スゴ得_01", "無料だけど使わない", 0L);
                        break;
                    case KDDI:
                    case KDDI_LTE:
                    case KDDI_OTHER:
                        AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スマパス_01", "無料だけど使わない", 0L);
                        break;
                    case SOFTBANK:
                        if (softbankVariant == 0) {
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_01", "無料だけど使わない", 0L);
                        }
                        else {
                            AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_02", "無料だけど使わない", 0L);
                        }
                        break;
                }
            }
        });
        builder.setView(dialogLayout);
    }

    @Override
    protected void onShow(final DialogInterface dialog) {
        super.onShow(dialog);
        // Reads the carrier again from the arguments with the same key used in newInstance.
        final Carrier carrier = (Carrier) getArguments().getSerializable("FirstMembershipInductionDialogFragment.BUNDLE_KEY_CARRIER");
        // Logs one 表示 event per show using the same carrier and variant action mapping as the
        // click handlers, so display counts line up with click counts.
        switch (carrier) {
            case NTTDOCOMO:
                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スゴ得_01", "表示", 0L);
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "スマパス_01", "表示", 0L);
                break;
            case SOFTBANK:
                if (softbankVariant == 0) {
                    AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_01", "表示", 0L);
                }
                else {
                    AnalyticsTracker.sendEvent(getActivity(), "パス系アプリ訴求ダイアログ", "AppPass_02", "表示", 0L);
                }
                break;
        }
    }

    @Override
    public String getDialogTag() {
        // The tag is the class name, so every instance of this dialog shares one tag.
        return getClass().getName();
    }

    /**
     * ダイアログを生成するファクトリ。
     */
    private static class DialogFactory extends BaseDialogFragmentFactory {
        /**
         * Factory hook that supplies a fresh PassAppliInductionDialogFragment, so each newInstance
         * call starts from a new instance with its own softbankVariant roll.
         */
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newPassAppliFragment();
        }

        protected PassAppliInductionDialogFragment newPassAppliFragment() {
            return new PassAppliInductionDialogFragment();
        }
    }
}
