/*
 * Asks the user to confirm a chosen station rail for the countdown widget. createConfirmDialog
 * titles the dialog with the station name and adds OK and Cancel buttons. It also stores the rail
 * item, the up/down value and the destination in the fragment arguments. customizeBuilder reads
 * the rail item back to show its rail name and destination. When OK is pressed in a
 * SelectStationActivity, notifyClickListeners hands all three stored values to onRailSelected and
 * logs an analytics event before the normal listener notification.
 */
package com.sysazo.appwidget.countdown.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

/**
 * カウントダウンウィジェット設定画面でユーザーが駅を選択した時に表示する確認ダイアログ.<br>
 *
 */
public class CountdownWidgetConfirmDialog extends BaseDialogFragment {

    /**
     * The keys are prefixed with the class name so they stay distinct from the title and button
     * entries that share the same arguments Bundle.
     */
    private static final String BUNDLE_KEY_TIMETABLE_RAIL_DATA = "CountdownWidgetConfirmDialog.BUNDLE_KEY_TIMETABLE_RAIL_DATA";
    private static final String BUNDLE_KEY_TIMETABLE_DESTINATION = "CountdownWidgetConfirmDialog.BUNDLE_KEY_TIMETABLE_DESTINATION";
    private static final String BUNDLE_KEY_TIMETABLE_UPDOWN = "CountdownWidgetConfirmDialog.BUNDLE_KEY_TIMETABLE_UPDOWN";

    /**
     * data must not be null, since its station name is read at once. The other two strings are
     * stored as given and only passed on when OK is pressed.
     */
    public static BaseDialogFragment createConfirmDialog(RailItem data, String timetableUpDown,
            String timetableDestination) {
        final ConfirmDialogFactory factory = new ConfirmDialogFactory();
        factory.setTitle(data.getStationName());
        factory.setPositiveButton(R.string.common_ok);
        factory.setNegativeButton(R.string.common_cancel);

        // The cast relies on create() returning the instance made by
        // ConfirmDialogFactory.createDialogFragment().
        final CountdownWidgetConfirmDialog dialog = (CountdownWidgetConfirmDialog) factory.create();
        // Unlike OK, a back press closes the dialog without reaching the positive branch below.
        dialog.setCancelable(true);
        // Reuses the arguments Bundle that create() filled for title and buttons, so it must not be
        // null here. The rail data is added alongside those entries.
        final Bundle bundle = dialog.getArguments();
        bundle.putSerializable(BUNDLE_KEY_TIMETABLE_RAIL_DATA, data);
        bundle.putString(BUNDLE_KEY_TIMETABLE_UPDOWN, timetableUpDown);
        bundle.putString(BUNDLE_KEY_TIMETABLE_DESTINATION, timetableDestination);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void customizeBuilder(final AlertDialog.Builder builder) {
        final View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.countdown_widget_dialog_layout, null);

        // The rail item comes from the arguments rather than a field, so it is still available
        // when the framework recreates the fragment.
        final RailItem item = (RailItem) getArguments().getSerializable(BUNDLE_KEY_TIMETABLE_RAIL_DATA);
        ((TextView)contentView.findViewById(R.id.countdown_widget_railname)).setText(item.getRailName());
        ((TextView)contentView.findViewById(R.id.countdown_widget_direction)).setText(
                getString(R.string.tmt_rail_destination, item.getDestinationName()));
        builder.setView(contentView);
    }

    @Override
    protected void notifyClickListeners(int which) {
        // When isInvalidityFragment is true, nothing runs, not even the superclass notification.
        if (!isInvalidityFragment()) {
            // Only OK in a SelectStationActivity host reports the selection. Cancel, or any other
            // host, goes straight to the superclass call.
            if (which == DialogInterface.BUTTON_POSITIVE && getActivity() instanceof SelectStationActivity) {
                final RailItem item = (RailItem) getArguments().getSerializable(BUNDLE_KEY_TIMETABLE_RAIL_DATA);
                final String timetableDestination = getArguments().getString(BUNDLE_KEY_TIMETABLE_DESTINATION);
                final String timetableUpDown = getArguments().getString(BUNDLE_KEY_TIMETABLE_UPDOWN);
                ((SelectStationActivity) getActivity()).onRailSelected(item, timetableUpDown, timetableDestination);

                // The event is sent after onRailSelected, with the station name as its label.
                AnalyticsTracker.sendEvent(getActivity(),
                        "\u30ab\u30a6\u30f3\u30c8\u30c0\u30a6\u30f3\u30a6\u30a3\u30b8\u30a7\u30c3\u30c8",
                        "\u30d5\u30ea\u30fc\u30ef\u30fc\u30c9\u691c\u7d22\u304b\u3089\u8a2d\u5b9a",
                        item.getStationName(), 0L);
            }
            // Runs for every button, after the OK handling, so registered listeners are also told
            // which button was pressed.
            super.notifyClickListeners(which);
        }
    }

    /** ダイアログ生成用のファクトリ */
    private static class ConfirmDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new CountdownWidgetConfirmDialog();
        }
    }

    /**
     * The class name serves as the dialog tag.
     */
    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }
}
