/*
 * Builds and runs the completion dialog shown after a congestion post. newInstance creates the
 * dialog through the private DialogBuilder factory and adds five string arguments.
 * customizeBuilder inflates the layout, bindRowViews fills it from those arguments and bindButtons
 * wires cancel and OK. The congestion and operation strings are parsed as indexes into drawable
 * arrays, so they must be numeric. The OK path ends in this class's notifyClickListeners, while
 * cancel is passed on to the base class listeners.
 */
package com.sysazo.ui.fragment.contents.crowdreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.KomirepoLauncher;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * Dialog shown after a congestion post succeeds. It repeats the posted station, rail, direction,
 * level and status, and its OK button launches the app through KomirepoLauncher.
 */
public class PostCongestionCompleteDialog extends BaseDialogFragment {

    /**
     * Each key is prefixed with the class name, which keeps it apart from other entries in the
     * argument bundle that the factory already created.
     */
    private static final String BUNDLE_KEY_NODE_NAME = "PostCongestionCompleteDialog.BUNDLE_KEY_NODE_NAME";
    private static final String BUNDLE_KEY_RAIL_NAME = "PostCongestionCompleteDialog.BUNDLE_KEY_RAIL_NAME";
    private static final String BUNDLE_KEY_DIRECTION = "PostCongestionCompleteDialog.BUNDLE_KEY_DIRECTION";
    private static final String BUNDLE_KEY_CONGESTION = "PostCongestionCompleteDialog.BUNDLE_KEY_CONGESTION";
    private static final String BUNDLE_KEY_OPERATION = "PostCongestionCompleteDialog.BUNDLE_KEY_OPERATION";

    /**
     * The cast holds because DialogBuilder.createDialogFragment returns this class. The values go
     * into the bundle the factory already attached, so its title stays beside them, and
     * setCancelable(true) lets the dialog be cancelled.
     */
    public static BaseDialogFragment newInstance(String nodeName, String railName, String direction, String congestion, String operation) {
        DialogBuilder factory = new DialogBuilder();
        factory.setTitle(R.string.post_congestion_complete_title);
        PostCongestionCompleteDialog dialog = (PostCongestionCompleteDialog) factory.create();
        Bundle args = dialog.getArguments();
        args.putString(BUNDLE_KEY_NODE_NAME, nodeName);
        args.putString(BUNDLE_KEY_RAIL_NAME, railName);
        args.putString(BUNDLE_KEY_DIRECTION, direction);
        args.putString(BUNDLE_KEY_CONGESTION, congestion);
        args.putString(BUNDLE_KEY_OPERATION, operation);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        // Inflated with no parent because the AlertDialog builder supplies the container through
        // setView.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.post_congestion_complete_dialog, null);
        bindRowViews(view);
        bindButtons(view);
        builder.setView(view);
    }

    private void bindRowViews(View view) {
        LinearLayout rowFrameLayout = (LinearLayout) view.findViewById(R.id.row_frame_layout);
        TextView stationNameText = (TextView) rowFrameLayout.findViewById(R.id.station_name_tv);
        TextView railNameText = (TextView) rowFrameLayout.findViewById(R.id.rail_name_tv);
        TextView directionText = (TextView) rowFrameLayout.findViewById(R.id.direction_tv);
        ImageView levelIcon = (ImageView) rowFrameLayout.findViewById(R.id.level_icon);
        ImageView statusIcon = (ImageView) rowFrameLayout.findViewById(R.id.status_icon);

        stationNameText.setText(getArguments().getString(BUNDLE_KEY_NODE_NAME));
        railNameText.setText(getArguments().getString(BUNDLE_KEY_RAIL_NAME));
        directionText.setText(formatDirection(getArguments().getString(BUNDLE_KEY_DIRECTION)));

        String congestion = getArguments().getString(BUNDLE_KEY_CONGESTION);
        String operation = getArguments().getString(BUNDLE_KEY_OPERATION);
        // congestion selects a drawable by position, so "2" shows the third entry of
        // level_long_images. recycle sits in finally so the TypedArray is released even when
        // parseInt throws on a null or non-numeric string.
        TypedArray levelImages = getResources().obtainTypedArray(R.array.level_long_images);
        try {
            levelIcon.setImageDrawable(levelImages.getDrawable(Integer.parseInt(congestion)));
        } finally {
            levelImages.recycle();
        }
        // Uses the same index scheme for operation over status_images.
        TypedArray statusImages = getResources().obtainTypedArray(R.array.status_images);
        try {
            statusIcon.setImageDrawable(statusImages.getDrawable(Integer.parseInt(operation)));
        } finally {
            statusImages.recycle();
        }

        // Fades the whole row from transparent to opaque over 700 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        rowFrameLayout.startAnimation(animation);
    }

    private void bindButtons(View view) {
        Button cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        // Cancel reports BUTTON_NEGATIVE, which the override hands to the base class, then
        // dismisses and logs an analytics event labelled with the station name and value 0.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClickListeners(DialogInterface.BUTTON_NEGATIVE);
                getDialog().dismiss();
                AnalyticsTracker.sendEvent(getActivity()
                        , "乗換結果混雑状況投稿操作"
                        , "完了ダイアログキャンセル"
                        , getArguments().getString(BUNDLE_KEY_NODE_NAME), 0L
                );
            }
        });

        Button okButton = (Button) view.findViewById(R.id.dialog_button_ok);
        okButton.setVisibility(View.VISIBLE);
        // OK reports BUTTON_POSITIVE first, so the launcher runs before the dialog is dismissed
        // and the event is logged.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClickListeners(DialogInterface.BUTTON_POSITIVE);
                getDialog().dismiss();
                AnalyticsTracker.sendEvent(getActivity()
                        , "乗換結果混雑状況投稿操作"
                        , "完了ダイアログからこみれぽ起動"
                        , getArguments().getString(BUNDLE_KEY_NODE_NAME), 0L
                );
            }
        });
    }

    /**
     * Positive clicks end here and never reach super.notifyClickListeners. launchApp is used when
     * AppProperty reports congestion reports as enabled, and openWebPage is used otherwise.
     */
    @Override
    protected void notifyClickListeners(int clickType) {
        if (clickType == DialogInterface.BUTTON_POSITIVE) {
            if (AppProperty.isCongestionReportEnabled(getActivity())) {
                new KomirepoLauncher().launchApp(getActivity(), true, true);
            } else {
                new KomirepoLauncher().openWebPage(getActivity(), true);
            }
        } else {
            super.notifyClickListeners(clickType);
        }
    }

    /**
     * Strips "行" and "方面" before formatting, so "東京方面" becomes "東京" inside
     * rail_info_congestion_direction. Null or empty input comes back unchanged.
     */
    private String formatDirection(String direction) {
        if (!TextUtils.isEmpty(direction)) {
            direction = getString(R.string.rail_info_congestion_direction, direction.replace("行", "").replace("方面", ""));
        }
        return direction;
    }

    /**
     * Factory that makes BaseDialogFragmentFactory.create return this subclass, which newInstance
     * depends on.
     */
    private static class DialogBuilder extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new PostCongestionCompleteDialog();
        }
    }
}
