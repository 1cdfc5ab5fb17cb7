/*
 * Shows an introduction dialog for the countdown widget, built from a custom layout whose own
 * cancel and OK buttons carry the actions. create stores in the arguments whether the dialog was
 * opened from a timetable result. customizeBuilder reads that flag to choose how the usage-guide
 * URL opens: as a page inside a BasePageActivity, or through WebViewActivity. Closing notifies the
 * target listener when it is a TimeTableResultFragment, and analytics events are sent on show, on
 * close and when the guide is opened.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.WebViewActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

public class CountdownWidgetIntroductionDialogFragment extends BaseDialogFragment {

    /**
     * Arguments key for the flag that create writes and customizeBuilder reads.
     */
    private static final String BUNDLE_KEY_IS_TIMETABLE = "bundle_key_is_timetable";

    /**
     * Analytics category and actions; the close action is sent from both the cancel button and
     * onCancel.
     */
    private static final String ANALYTICS_CATEGORY_WETT_WIDGET =
            "\u30a6\u30a3\u30b8\u30a7\u30c3\u30c8\u8a34\u6c42\u30c0\u30a4\u30a2\u30ed\u30b0";
    private static final String ANALYTICS_ACTION_WETT_WIDGET_CLOSE = "\u9589\u3058\u308b";
    private static final String ANALYTICS_ACTION_WETT_WIDGET_USAGE_GUIDE = "\u4f7f\u3044\u65b9\u3092\u307f\u308b";
    private static final String ANALYTICS_ACTION_WETT_WIDGET_SHOW = "\u8868\u793a";

    static private class CountdownWidgetIntroductionDialogFactory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return createFragment();
        }

        protected CountdownWidgetIntroductionDialogFragment createFragment() {
            return new CountdownWidgetIntroductionDialogFragment();
        }
    }

    /**
     * @param isTimetable 時刻表結果?
     */
    public static CountdownWidgetIntroductionDialogFragment create(boolean isTimetable) {
        CountdownWidgetIntroductionDialogFactory factory = new CountdownWidgetIntroductionDialogFactory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCancelable(false);

        CountdownWidgetIntroductionDialogFragment fragment = (CountdownWidgetIntroductionDialogFragment) factory.create();
        // Adds the flag to the arguments Bundle that factory.create() attached, then sets that
        // same Bundle back on the fragment.
        Bundle args = fragment.getArguments();
        args.putBoolean(BUNDLE_KEY_IS_TIMETABLE, isTimetable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        // Read once here and captured by the OK listener, so the choice between an in-activity
        // page and a separate activity is fixed when the dialog is built.
        final boolean isTimetabel = getArguments().getBoolean(BUNDLE_KEY_IS_TIMETABLE);

        // Inflated with a null parent because the AlertDialog takes ownership of the view through
        // builder.setView at the end of this method.
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_introduction_dialog_layout, null);
        Button cancelButton = (Button) contentView.findViewById(R.id.dialog_button_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a TimeTableResultFragment target gets the close callback and the close
                // analytics event; for any other target, or none, the dialog is just dismissed.
                if (getTargetListener() != null && getTargetListener() instanceof TimeTableResultFragment) {
                    ((TimeTableResultFragment) getTargetListener()).onWidgetIntroductionDialogClosed();
                    AnalyticsTracker.sendEvent(getActivity(), ANALYTICS_CATEGORY_WETT_WIDGET,
                            ANALYTICS_ACTION_WETT_WIDGET_CLOSE, null, 0L);
                }
                getDialog().dismiss();
            }
        });

        Button okButton = (Button) contentView.findViewById(R.id.dialog_button_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guide opens only from a BasePageActivity; otherwise the click only dismisses
                // the dialog and sends no analytics event.
                if (getActivity() != null && getActivity() instanceof BasePageActivity) {
                    BasePageActivity pageActivity = (BasePageActivity) getActivity();
                    String url = UrlBuilder.getWidgetIntroductionUrl();

                    // From a timetable result, the guide is pushed as a WebViewFragment page in
                    // the current activity; otherwise WebViewActivity is started with the URL in
                    // an extra.
                    if (isTimetabel) {
                        pageActivity.startPage(WebViewFragment.newInstanceWithOptions(url, null, true), false);

                    } else {

                        Intent intent = new Intent(pageActivity, WebViewActivity.class);
                        intent.putExtra("com.sysazo.local.nttransfer.KEY_URL", url);
                        pageActivity.startActivity(intent);
                    }

                    AnalyticsTracker.sendEvent(getActivity(), ANALYTICS_CATEGORY_WETT_WIDGET,
                            ANALYTICS_ACTION_WETT_WIDGET_USAGE_GUIDE, null, 0L);
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        builder.setView(contentView);
    }

    /**
     * キャンセル
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Mirrors the cancel button: the same callback and close event, then dismiss.
        if (getTargetListener() != null && getTargetListener() instanceof TimeTableResultFragment) {
            ((TimeTableResultFragment) getTargetListener()).onWidgetIntroductionDialogClosed();
            AnalyticsTracker.sendEvent(getActivity(), ANALYTICS_CATEGORY_WETT_WIDGET,
                    ANALYTICS_ACTION_WETT_WIDGET_CLOSE, null, 0L);
        }

        getDialog().dismiss();
    }

    @Override
    protected void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        // Runs after the base onShow and records one show event each time the dialog is shown.
        AnalyticsTracker.sendEvent(getActivity(), ANALYTICS_CATEGORY_WETT_WIDGET,
                ANALYTICS_ACTION_WETT_WIDGET_SHOW, null, 0L);
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

}
