/*
 * Shows an update-announcement dialog that, depending on two flags, offers a rating prompt, an
 * opinion link or an appeal-function button, and records every choice as an analytics event.
 * newInstance stores the flags as arguments, onCreate copies them into fields, and onCreateDialog
 * inflates the layout and lets initView decide which controls appear. Tap counters kept in the
 * "pref_sysazo" preferences are shared by several handlers: the cancel counter is raised by the
 * "later" button, the negative button and onCancel, and the OK counter by both rating paths.
 */
package com.sysazo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.preference.AppPreferences;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.DrawerMenuActivity;
import com.sysazo.ui.activity.WebViewActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageActivity;

public class IntroductionDialogFragment extends BaseDialogFragment {
    /**
     * Read from the arguments in onCreate; it selects the rating variant of the custom buttons and
     * gates the store-opening branch of the positive-button handler.
     */
    private boolean showRating;
    /**
     * When true, initView hides the opinion link, shows only the appeal button, and onCreateDialog
     * adds no positive button.
     */
    private boolean showAppealFunction;

    /**
     * Handles the custom OK button: the rating variant opens the store page and the other opens a
     * fixed web page, then the thanks toast appears and the dialog closes one second later.
     */
    private void showThanksToast(LayoutInflater inflater, boolean isOk) {

        // Nothing happens, not even the toast or the dismiss, unless the host is a
        // BasePageActivity.
        if (getActivity() == null || !(getActivity() instanceof BasePageActivity)) {
            return;
        }

        View layout = inflater.inflate(R.layout.introduction_toast_layout , null);
        final Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        if (isOk) {
            // ボタンタップ報告
            int cnt = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_ok", 0);
            AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "応援する", CarrierUtils.getCarrierName(getActivity()), cnt + 1);
            PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_ok", cnt + 1);

            // フラグを立てる
            AppPreferences.setRatingDone(getBaseActivity().getApplicationContext(), true);
            Uri uri = Uri.parse(AdProperty.getMarketUrl(getBaseActivity().getApplicationContext()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("http://pass.auone.jp/app/detail?app_id=YOUR_APP_ID");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

            // ボタンタップ報告
            AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "アイテムリンク押下", CarrierUtils.getCarrierName(getActivity()), 0);
        }

        // Toast表示
        Handler handler = new Handler();
        // The one-second delay lets the toast and dismissal follow the activity launch instead of
        // running at the moment of the tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.show();
                }
                // The fragment may have lost its dialog within that second, so dismiss only if one
                // is still attached.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Reveals the OK/later button row; isRating decides whether the cancel tap raises the shared
     * cancel counter and which branch showThanksToast takes.
     */
    private void setupButtons(View layout, final LayoutInflater inflater, final boolean isRating) {
        layout.findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);

        ((Button) layout.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRating) {
                    Toast.makeText(getActivity(), R.string.rating_toast, Toast.LENGTH_LONG).show();
                    getDialog().dismiss();

                    // ボタンタップ報告
                    int cnt = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", 0);
                    AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "あとで", CarrierUtils.getCarrierName(getActivity()), cnt + 1);
                    PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", cnt + 1);
                } else {
                    Toast.makeText(getActivity(), R.string.rating_toast, Toast.LENGTH_LONG).show();
                    getDialog().dismiss();

                    // ボタンタップ報告
                    AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "あとで", CarrierUtils.getCarrierName(getActivity()), 0);
                }
            }
        });
        ((Button) layout.findViewById(R.id.dialog_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThanksToast(inflater, isRating);
            }
        });
    }

    /**
     * The appeal button is made visible, but a tap on it does nothing.
     */
    private void setupAppealButton(View layout) {
        Button button = (Button) layout.findViewById(R.id.dialog_button_appeal_function);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 何もしない
            }
        });
    }

    /**
     * インスタンスを作って返す.
     */
    public static IntroductionDialogFragment newInstance(boolean shouldShowRating, boolean shouldShowAppealFunction) {
        // These keys must match the ones onCreate reads, or both flags fall back to false.
        Bundle args = new Bundle();
        args.putBoolean("IntroductionDialogFragment.BUNDLE_KEY_IS_SHOW_RATING", shouldShowRating);
        args.putBoolean("IntroductionDialogFragment.BUNDLE_KEY_IS_APPEAL_FUNCTION", shouldShowAppealFunction);
        IntroductionDialogFragment fragment = new IntroductionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View layout, final LayoutInflater inflater) {
        TextView opinionMessageView = (TextView) layout.findViewById(R.id.dialog_opinion_message);
        // The opinion link is offered only when the appeal function is not shown.
        if (showAppealFunction) {
            opinionMessageView.setVisibility(View.GONE);
        } else {
            opinionMessageView.setVisibility(View.VISIBLE);
            opinionMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "ご意見リンク押下", CarrierUtils.getCarrierName(getActivity()), 0);
                    startActivity(DrawerMenuActivity.createIntent(getActivity(), R.id.drawer_menu_opinion));
                    getDialog().dismiss();
                }
            });
        }

        // The appeal button wins over rating; with neither flag set, buttons appear only if the
        // app property requires rating, and otherwise the layout gets no custom buttons.
        if (showAppealFunction) {
            setupAppealButton(layout);
        } else if (showRating) {
            setupButtons(layout, inflater, true);
        } else if (AppProperty.isRatingRequired(getActivity())) {
            setupButtons(layout, inflater, false);
        }
    }

    @Override
    protected void notifyClickListeners(int which) {
        switch (which) {
            // Opens the web URL in WebViewActivity; like showThanksToast, it does nothing unless
            // the host is a BasePageActivity.
            case 10: {
                if (getActivity() == null || !(getActivity() instanceof BasePageActivity)) {
                    return;
                }
                BasePageActivity activity = (BasePageActivity) getActivity();
                String url = UrlBuilder.getWebUrl();
                Intent i = new Intent(activity, WebViewActivity.class);
                i.putExtra("com.sysazo.local.nttransfer.KEY_URL", url);
                activity.startActivity(i);
                getDialog().dismiss();

                // ボタンタップ報告
                AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "アイテムリンク押下", null, 0);
                break;
            }
            // Repeats the rating path of showThanksToast without the delay, but only when
            // showRating is set; the event label is null here instead of the carrier name.
            case AlertDialog.BUTTON_POSITIVE:
                if (showRating) {
                    Toast.makeText(getActivity(), R.string.rating_toast, Toast.LENGTH_LONG).show();

                    // ボタンタップ報告
                    int cnt = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_ok", 0);
                    AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "応援する", null, cnt + 1);
                    PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_ok", cnt + 1);

                    // フラグを立てる
                    AppPreferences.setRatingDone(getBaseActivity().getApplicationContext(), true);
                    Uri uri = Uri.parse(AdProperty.getMarketUrl(getBaseActivity().getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            // Raises the shared cancel counter without opening anything.
            case AlertDialog.BUTTON_NEGATIVE:

                // ボタンタップ報告
                int cnt = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", 0);
                AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "あとで", null, cnt + 1);
                PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", cnt + 1);
                break;
            default:
                super.notifyClickListeners(which);
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Counted as a back-key refusal in the same counter as the "later" buttons.
        super.onCancel(dialog);

        // ボタンタップ報告
        int cnt = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", 0);
        AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "バックキー", CarrierUtils.getCarrierName(getActivity()), cnt + 1);
        PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", cnt + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        showRating = getArguments().getBoolean("IntroductionDialogFragment.BUNDLE_KEY_IS_SHOW_RATING");
        showAppealFunction = getArguments().getBoolean("IntroductionDialogFragment.BUNDLE_KEY_IS_APPEAL_FUNCTION");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ReviewDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.widget_dialog_releasenote_layout, null);
        initView(layout, inflater);

        // The standard positive button is added only outside the appeal mode and when either
        // review check passes.
        if (!showAppealFunction && (AppProperty.isReviewEnabled(getActivity()) || AppProperty.isReviewEnabledForBase(getBaseActivity()))) {
            builder.setPositiveButton(R.string.common_ok, null);
        }
        builder.setView(layout);
        // The dialog cannot be dismissed by back or an outside touch, so it closes only through
        // the handlers that call dismiss.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The display event is sent each time the dialog is shown, not once per instance.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 表示報告
                AnalyticsTracker.sendEvent(getActivity(), "バージョンUPダイアログ", "表示", "", 0);
            }
        });
        return dialog;
    }

    @Override
    public String getDialogTag() {
        // The class name serves as the tag, so at most one tag value exists for this dialog type.
        return getClass().getName();
    }
}
