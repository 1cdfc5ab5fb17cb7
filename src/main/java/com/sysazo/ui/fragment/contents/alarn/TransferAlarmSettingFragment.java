/*
 * Shows one alarm's station and time and lets the user toggle reminders set a fixed number of
 * minutes ahead. newInstance stores the AlarmData in the arguments and onCreate reads it back.
 * onCreateView binds the station text, adds one checkable row per BeforeTimeOption and wires the
 * confirm button to the alarm list screen. Each row click changes the single shared alarmData with
 * that option's minutes and index. It then either cancels and deletes the alarm, or schedules and
 * inserts it when the count limit allows and the time is in the future.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.AlarmProvider;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * 乗り換え案内アラーム設定画面フラグメント.
 */
public class TransferAlarmSettingFragment extends BasePageFragment {

    /**
     * One instance is shared by every option row, and each click overwrites its before-minutes,
     * index and status before it is scheduled or deleted.
     */
    private AlarmData alarmData;

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    /**
     * This stays public with no arguments so the framework can re-create the fragment; the
     * AlarmData then comes back from the saved arguments.
     */
    @Deprecated
    public TransferAlarmSettingFragment() {
        // nop.
    }

    public static TransferAlarmSettingFragment newInstance(AlarmData alarmData) {
        Bundle extras = new Bundle();
        extras.putSerializable("TransferAlarmSettingFragment.BUNDLE_KEY_ALARM_DATA", alarmData);
        TransferAlarmSettingFragment fragment = new TransferAlarmSettingFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // getArguments() is null unless the fragment was built through newInstance, and in that
        // case this line throws.
        alarmData = (AlarmData) extras.getSerializable("TransferAlarmSettingFragment.BUNDLE_KEY_ALARM_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.alarm_setting_title);
        View layout = inflater.inflate(R.layout.fragment_alarm_setting_layout, null);
        bindStationInfo(layout);
        ViewGroup table = (ViewGroup) layout.findViewById(R.id.alarm_setting_alarm_notification_type);
        addTimeOptions(inflater, table);
        setupConfirmButton(layout);
        return layout;
    }

    /**
     * ステーション情報をバインド.
     *
     * @param layout バインド先
     */
    private void bindStationInfo(View layout) {
        // 駅名をバインドする。
        TextView stationNameText = (TextView) layout.findViewById(R.id.alarm_setting_station_name);
        stationNameText.setText(alarmData.getStationName());

        // 時刻オプションの情報を取得し、結果を表示する。
        TextView timeOptionText = (TextView) layout.findViewById(R.id.alarm_setting_start_goal_time);
        int timeOptionTextResId = findTimeOptionStringRes();
        // When no AlarmPoint matches the alarm point code, the time text keeps whatever the layout
        // defines.
        if (timeOptionTextResId != -1) {
            timeOptionText.setText(getString(timeOptionTextResId, alarmData.getTimeText()));
        }
    }

    private int findTimeOptionStringRes() {
        int resId = -1;
        for (AlarmData.AlarmPoint option : AlarmData.AlarmPoint.values()) {
            // Codes are compared as strings here, so the alarm point code must match an option's
            // code exactly.
            if (TextUtils.equals(alarmData.getAlarmPointCode(), option.getCode())) {
                resId = option.getMessageResId();
                break;
            }
        }
        return resId;
    }

    /**
     * 時刻選択のオプションを追加.
     *
     * @param inflater  レイアウトインフレータ
     * @param container 時刻オプションの表示先コンテナ
     */
    private void addTimeOptions(LayoutInflater inflater, ViewGroup container) {
        for (BeforeTimeOption timeOption : BeforeTimeOption.values()) {
            // Rows are created and added in the enum's declaration order.
            View timeOptionView = inflater.inflate(R.layout.cmn_list_item_checkbox_base_layout, null);
            final CheckedTextView checkedText = (CheckedTextView) timeOptionView.findViewById(R.id.cmn_list_item_text);
            checkedText.setText(getString(R.string.alarm_minuite_before, timeOption.getMinutesText()));
            // The click handler uses this view id to find which option was chosen.
            timeOptionView.setId(timeOption.getViewId());  // クリック用にセット
            timeOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 何分前の要素がタップされたかを判定する。
                    for (BeforeTimeOption option : BeforeTimeOption.values()) {
                        if (view.getId() == option.getViewId()) {
                            alarmData.setBeforeMinutes(option.getMinutesText());
                            long time = alarmData.getTime();
                            String minTime = option.getMinutesText();
                            // The index joins "0", the alarm time and the minutes text; for
                            // example, time 1234 with option "10" gives "0123410", so each option
                            // yields a distinct index for the same time.
                            alarmData.setAlarmIndex("0" + time + minTime);
                            break;
                        }
                    }
                    // The status is reset to "0" on every click, before either the delete path or
                    // the insert path runs.
                    alarmData.setStatus("0");
                    TransferAlarmScheduler alarmScheduler = new TransferAlarmScheduler(getActivity());
                    // チェックがすでに入っていた場合
                    if (checkedText.isChecked()) {
                        alarmScheduler.cancelAlarm(alarmData);
                        AlarmProvider.deleteAlarm(getActivity(), alarmData);
                    // チェックが新規に入った場合
                    } else {
                        // At most five alarms can be stored in total; at five or more, the toast
                        // shows and the return skips toggle, so the row stays unchecked.
                        if (5 <= AlarmProvider.getAlarmCount(getActivity())) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.alarm_max_toast),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // アラームの登録は未来のものしか登録できない。
                        if (alarmScheduler.isFutureAlarm(alarmData)) {
                            alarmScheduler.setAlarm(alarmData);
                            AlarmProvider.insertAlarm(getActivity(), alarmData);
                        } else {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.alarm_time_over),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // This is reached only after a delete or an insert, so the check mark follows
                    // what was stored.
                    checkedText.toggle();
                }
            });
            container.addView(timeOptionView);
        }
    }

    /**
     * 予定登録ボタンの初期化.
     *
     * @param layout 初期化する場所.
     */
    private void setupConfirmButton(View layout) {
        TextView confirmButton = (TextView) layout.findViewById(R.id.alarm_setting_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings above are already stored when made, so this button only moves to
                // the alarm list.
                startPage(TransferAlarmEditFragment.newInstance(), false);
            }
        });
    }

    /**
     * Each constant pairs the minutes text stored on the alarm with the id given to its row view;
     * the ids differ from the minutes for the 10 and 30 options and must stay unique across
     * constants.
     */
    private enum BeforeTimeOption {
        BEFORE_1("1", 1),
        BEFORE_3("3", 3),
        BEFORE_5("5", 5),
        BEFORE_10("10", 8),
        BEFORE_30("30", 24);

        private String minutesText;
        private int viewId;

        BeforeTimeOption(String minutesText, int viewId) {
            this.minutesText = minutesText;
            this.viewId = viewId;
        }

        private String getMinutesText() {
            return minutesText;
        }

        private int getViewId() {
            return viewId;
        }
    }
}
