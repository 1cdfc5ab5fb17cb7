/*
 * Shows a member-registration prompt whose picture and OK-button style depend on the carrier, and
 * sends analytics events whose first string is picked by carrier and by the isFirst flag.
 * newInstance builds the fragment through the private factory and stores isFirst and the carrier
 * in its arguments. customizeBuilder and onShow each read those values back, so they must be in
 * place before the dialog is built. Tapping the image or OK notifies BUTTON_POSITIVE, dismisses
 * and opens MemberInducementWebViewActivity, while Cancel notifies BUTTON_NEGATIVE and only
 * dismisses. All three controls and onShow share one carrier grouping: NTTDOCOMO, the three KDDI
 * values, and every other value.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.CarrierUtils.Carrier;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.MemberInducementWebViewActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 会員誘導ダイアログ。
 */
public class FirstMembershipInductionDialogFragment extends BaseDialogFragment {
    /**
     * Argument keys, prefixed with the class name so they stay distinct from other entries in the
     * same Bundle. isFirst selects between the plain analytics category and the one marked
     * アップデート後.
     */
    private static final String BUNDLE_KEY_IS_FIRST = "FirstMembershipInductionDialogFragment.BUNDLE_KEY_IS_FIRST";
    private static final String BUNDLE_KEY_CARRIER = "FirstMembershipInductionDialogFragment.BUNDLE_KEY_CARRIER";

    /**
     * {@link FirstMembershipInductionDialogFragment}の生成はこのメソッドを介す。
     */
    public static FirstMembershipInductionDialogFragment newInstance(boolean isFirst, Carrier carrier) {
        FirstMembershipInductionFactory factory = new FirstMembershipInductionFactory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCancelable(false);
        // The cast holds because FirstMembershipInductionFactory.createDialogFragment always returns
        // this class.
        FirstMembershipInductionDialogFragment fragment = (FirstMembershipInductionDialogFragment) factory.create(false);
        // Adds both values to the Bundle that create already attached instead of making a new one,
        // so whatever create put there is kept; setArguments then reattaches the same object.
        Bundle bundle = fragment.getArguments();
        bundle.putBoolean(BUNDLE_KEY_IS_FIRST, isFirst);
        // The carrier enum is stored as a Serializable and cast back to Carrier in
        // customizeBuilder and onShow.
        bundle.putSerializable(BUNDLE_KEY_CARRIER, carrier);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the custom layout, sets up the image, OK and Cancel controls, then installs the
     * view on the builder. isFirst and carrier are copied into final locals so the click
     * listeners, which run later, can read them.
     */
    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.first_membership_registration_dialog_layout, null);
        final boolean isFirst = getArguments().getBoolean(BUNDLE_KEY_IS_FIRST);
        final Carrier carrier = (Carrier) getArguments().getSerializable(BUNDLE_KEY_CARRIER);
        final ImageView dialogImageView = (ImageView) view.findViewById(R.id.first_membership_induction_image);
        final Button okBtn = (Button) view.findViewById(R.id.dialog_button_ok);
        final Button cancelBtn = (Button) view.findViewById(R.id.dialog_button_cancel);

        dialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has left its activity; without this check
                // the Intent and analytics calls below would get a null context.
                if (getActivity() == null) {
                    return;
                }
                // Reports the image tap as a positive click, the same as the OK button, before
                // dismissing.
                notifyClickListeners(DialogInterface.BUTTON_POSITIVE);
                dismiss();
                Intent intent = new Intent(getActivity(), MemberInducementWebViewActivity.class);
                // The account-page client type passed under this extra key is COMMON for every
                // carrier.
                intent.putExtra("com.sysazo.local.nattransfer.KEY_TYPE", UrlBuilder.AccountPage.ClientType.COMMON);
                getActivity().startActivity(intent);

                // アナリティクス：画像タップ
                switch (carrier) {
                    case NTTDOCOMO:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ", "無料で試す(画像タップ)", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後)", "無料で試す(画像タップ)", null, 0);
                        }
                        break;
                    case KDDI:
                    case KDDI_LTE:
                    case KDDI_OTHER:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(KDDI)", "無料で試す(画像タップ)", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、KDDI)", "無料で試す(画像タップ)", null, 0);
                        }
                        break;
                    // Any Carrier value not named above lands here and is logged under the
                    // docomo以外 categories.
                    default:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(docomo以外)", "無料で試す(画像タップ)", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、docomo以外)", "無料で試す(画像タップ)", null, 0);
                        }
                        break;
                }
            }
        });

        // Picks the picture and the OK background selector with the same grouping as the analytics
        // switches: docomo gets the red selector, KDDI the orange one, and everything else the
        // blue one with the generic image.
        switch (carrier) {
            case NTTDOCOMO:
                dialogImageView.setImageResource(R.drawable.first_membership_induction_image_docomo);
                okBtn.setBackgroundResource(R.drawable.btn_dialog_ok_red_selector);
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                dialogImageView.setImageResource(R.drawable.first_membership_induction_image_kddi);
                okBtn.setBackgroundResource(R.drawable.btn_dialog_ok_orange_selector);
                break;
            default:
                dialogImageView.setImageResource(R.drawable.first_membership_induction_image);
                okBtn.setBackgroundResource(R.drawable.btn_dialog_ok_blue_selector);
                break;
        }

        // OKボタン
        okBtn.setVisibility(View.VISIBLE);
        // Same flow as the image tap (positive notification, dismiss, web view), but the action
        // string lacks the (画像タップ) suffix, so the two entry points stay distinguishable in
        // analytics.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                notifyClickListeners(DialogInterface.BUTTON_POSITIVE);
                dismiss();
                Intent intent = new Intent(getActivity(), MemberInducementWebViewActivity.class);
                intent.putExtra("com.sysazo.local.nattransfer.KEY_TYPE", UrlBuilder.AccountPage.ClientType.COMMON);
                getActivity().startActivity(intent);

                // アナリティクス：OKボタン
                switch (carrier) {
                    case NTTDOCOMO:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ", "無料で試す", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後)", "無料で試す", null, 0);
                        }
                        break;
                    case KDDI:
                    case KDDI_LTE:
                    case KDDI_OTHER:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(KDDI)", "無料で試す", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、KDDI)", "無料で試す", null, 0);
                        }
                        break;
                    default:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(docomo以外)", "無料で試す", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、docomo以外)", "無料で試す", null, 0);
                        }
                        break;
                }
            }
        });

        // キャンセルボタン
        cancelBtn.setBackgroundResource(R.drawable.btn_dialog_cancel_gray_selector);
        // Both buttons are made visible explicitly, so their visibility does not depend on what
        // the layout declares.
        cancelBtn.setVisibility(View.VISIBLE);
        // Cancel notifies BUTTON_NEGATIVE and dismisses without opening any activity; its
        // analytics action is 無料だけど試さない.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                notifyClickListeners(DialogInterface.BUTTON_NEGATIVE);
                dismiss();

                // アナリティクス：キャンセルボタン
                switch (carrier) {
                    case NTTDOCOMO:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ", "無料だけど試さない", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後)", "無料だけど試さない", null, 0);
                        }
                        break;
                    case KDDI:
                    case KDDI_LTE:
                    case KDDI_OTHER:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(KDDI)", "無料だけど試さない", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、KDDI)", "無料だけど試さない", null, 0);
                        }
                        break;
                    default:
                        if (isFirst) {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(docomo以外)", "無料だけど試さない", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、docomo以外)", "無料だけど試さない", null, 0);
                        }
                        break;
                }
            }
        });

        // Hands the fully configured view to the builder supplied by the base class.
        builder.setView(view);
    }

    /**
     * Sends the display event each time the base class reports the dialog shown, using the same
     * carrier and isFirst grouping. For example, NTTDOCOMO with isFirst true sends 会員誘導ダイアログ with
     * 表示. The values are read again from the arguments because customizeBuilder kept them only in
     * locals.
     */
    @Override
    protected void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);

        final boolean isFirst = getArguments().getBoolean(BUNDLE_KEY_IS_FIRST);
        final Carrier carrier = (Carrier) getArguments().getSerializable(BUNDLE_KEY_CARRIER);

        // アナリティクス
        switch (carrier) {
            case NTTDOCOMO:
                if (isFirst) {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ", "表示", null, 0);
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後)", "表示", null, 0);
                }
                break;
            case KDDI:
            case KDDI_LTE:
            case KDDI_OTHER:
                if (isFirst) {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(KDDI)", "表示", null, 0);
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、KDDI)", "表示", null, 0);
                }
                break;
            default:
                if (isFirst) {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(docomo以外)", "表示", null, 0);
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), "会員誘導ダイアログ(アップデート後、docomo以外)", "表示", null, 0);
                }
                break;
        }
    }

    /**
     * Returns the fully qualified class name,
     * com.sysazo.ui.dialog.FirstMembershipInductionDialogFragment.
     */
    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    /**
     * createDialogFragment decides the concrete fragment type returned by create.
     */
    private static class FirstMembershipInductionFactory extends BaseDialogFragmentFactory {

        /**
         * Delegates to newFragment so the concrete constructor call sits in one method.
         */
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newFragment();
        }

        protected FirstMembershipInductionDialogFragment newFragment() {
            return new FirstMembershipInductionDialogFragment();
        }
    }
}
