/*
 * Shows a date picker dialog built from a DateTimeValue passed in the arguments under "datetime",
 * and reports the chosen date to its target fragment through DateSettingListener. onAttach
 * requires that target, onCreate reads the value, and onCreateDialog inflates the DatePickerView
 * and hands it the value. The negative slot sets the picked date, the neutral slot cancels, and
 * the positive slot jumps to today and sets it; each logs an analytics event.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;

import java.util.Calendar;

/**
 * 日付設定ダイアログ
 */
public class DateSettingDialogFragment extends BaseDialogFragment {
    /**
     * 日時処理
     */
    private DateTimeValue dateTimeValue;

    /**
     * 日付選択View
     */
    private DatePickerView datePickerView = null;

    /**
     * 日付選択イベントリスナー
     */
    private DateSettingListener listener;

    public interface DateSettingListener {
        void onSetDate(DateTimeValue value);
    }

    public DateSettingDialogFragment() {
        super();
    }

    public static DateSettingDialogFragment newInstance(DateTimeValue dateTimeValue) {
        final Bundle args = new Bundle();
        args.putSerializable("datetime", dateTimeValue);
        final DateSettingDialogFragment fragment = new DateSettingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Fragment targetFragment = getTargetFragment();
        // Attaching without a target fragment that implements DateSettingListener throws
        // IllegalArgumentException, so callers must set the target before showing the dialog.
        if (targetFragment == null || !(targetFragment instanceof DateSettingListener)) {
            throw new IllegalArgumentException();
        }

        listener = (DateSettingListener) targetFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before onCreateDialog, which passes this value to the picker.
        dateTimeValue = (DateTimeValue) getArguments().getSerializable("datetime");
    }

    private void initView(View view) {
        datePickerView = (DatePickerView) view.findViewById(R.id.date_time_picker_view);
        datePickerView.setDateData(dateTimeValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View contentView = inflater.inflate(R.layout.fragment_date_picker, null);

        initView(contentView);

        dialogBuilder.setTitle(getString(R.string.tmt_airplane_top_date_dialog_title));
        dialogBuilder.setNegativeButton(getString(R.string.tmt_airplane_top_date_dialog_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends a fresh DateTimeValue built from the picker's yyyymmdd string
                        // rather than the value held here. Nothing is sent if the listener or the
                        // initial value is missing, and the event is logged only when a value is
                        // sent.
                        if (listener != null && dateTimeValue != null) {
                            listener.onSetDate(new DateTimeValue(datePickerView.getDateTimeString()));
                            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "日付設定ボタン", "OK", 0L);
                        }
                    }
                }
        );

        dialogBuilder.setNeutralButton(getString(R.string.tmt_airplane_top_date_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "日付設定ボタン", "キャンセル", 0L);
                    }
                }
        );

        dialogBuilder.setPositiveButton(getString(R.string.tmt_airplane_top_date_dialog_setting_today),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        // updateFromCalendar writes the current time into the DateTimeValue the
                        // picker was given and moves the picker there. The field is then pointed
                        // at a new value, while the picker keeps the old object.
                        datePickerView.updateFromCalendar(calendar);

                        dateTimeValue = new DateTimeValue(calendar);
                        if (listener != null) {
                            // Unlike the set button, this path checks only the listener before
                            // sending the picker's date.
                            listener.onSetDate(new DateTimeValue(datePickerView.getDateTimeString()));
                            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "日付設定ボタン", "本日", 0L);
                        }
                    }
                }
        );

        dialogBuilder.setView(contentView);
        Dialog dialog = dialogBuilder.create();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

}
