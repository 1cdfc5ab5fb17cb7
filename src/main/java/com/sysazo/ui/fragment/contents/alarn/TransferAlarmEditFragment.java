/*
 * Lists the stored transfer alarms and lets the user delete one of them or all of them.
 * onCreateView builds the list with a delete-all footer and starts an AlarmProvider loader. The
 * loader's result arrives in onDataLoaded, which binds alarmList to the adapter. The adapter
 * reports the chosen alarm through onAlarmSelected, and confirmation dialogs send their button
 * clicks back to onClickDialogFragment by request code. Each deletion removes the stored alarm and
 * cancels its scheduled alarm, then changes alarmList in place so the same adapter redraws.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.AlarmProvider;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;

import java.util.ArrayList;

/**
 * 全予定削除、もしくはリスト表示画面.
 */
public class TransferAlarmEditFragment extends BasePageFragment implements
        DatabaseEvents.DatabaseListener, DialogFragmentListener, AlarmEditAdapter.AlarmItemListener {

    private ListView mListView;
    private AlarmEditAdapter alarmAdapter;
    private AlarmProvider.AlarmLoader alarmLoader;
    /**
     * The backing list is shared with the adapter and stays null until onDataLoaded receives a
     * non-null result.
     */
    private ArrayList<AlarmData> alarmList;
    /**
     * Set by onAlarmSelected and read when the delete-selected dialog is confirmed; it is not
     * cleared after a deletion.
     */
    private AlarmData selectedAlarm;

    // 空コンストラクタ
    @Deprecated
    public TransferAlarmEditFragment() {
        // nop.
    }

    public static TransferAlarmEditFragment newInstance() {
        return new TransferAlarmEditFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.alarm_edit_title);

        // The layout is inflated with a null parent, so layout parameters on the root of the
        // layout file are not resolved against container.
        View layout = inflater.inflate(R.layout.fragment_alarm_edit_layout, null);
        mListView = (ListView) layout.findViewById(R.id.alarm_edit_list);

        // 一覧データが無い時の表示文言を設定.
        TextView emptyView = (TextView) layout.findViewById(android.R.id.empty);
        emptyView.setText(R.string.alarm_no_data);
        // The list shows this text whenever its adapter is empty or not yet set, including after
        // delete-all clears alarmList.
        mListView.setEmptyView(emptyView);

        // The footer is added here, before onDataLoaded calls setAdapter. Older ListView
        // versions reject addFooterView after an adapter is set.
        addDeleteAllFooter(inflater);

        // The application context keeps the loader from holding this activity. Results come back
        // through onDataLoaded.
        alarmLoader = AlarmProvider.createAlarmLoader(getActivity().getApplicationContext(), this);
        alarmLoader.startLoading();
        return layout;
    }

    /**
     * 全予定削除フッターの作成.
     *
     * @param layoutInflater レイアウトインフレータ.
     */
    private void addDeleteAllFooter(LayoutInflater layoutInflater) {
        TextView deleteAllView = (TextView) layoutInflater.inflate(R.layout.alarm_edit_delete_all_footer, null);
        mListView.addFooterView(deleteAllView);
        setOnClickDeleteAllListener(deleteAllView);
    }

    /**
     * 全予定削除ボタンをクリックした際にダイアログの表示.
     *
     * @param deleteAllView 全予定削除ボタン.
     */
    private void setOnClickDeleteAllListener(TextView deleteAllView) {
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DELETE_ALL_ALARM request code is used both as the dialog's target code and
                // in showDialogFragment, so the button click comes back to onClickDialogFragment
                // under that type.
                AlertDialogFragment fragment = AlertDialogFragment.create(
                        getString(R.string.alarm_delete_dialog_title),
                        getString(R.string.alarm_delete_all_dialog_message),
                        R.string.common_ok, R.string.common_cancel
                );
                fragment.setTarget(TransferAlarmEditFragment.this,
                        DialogType.DELETE_ALL_ALARM.getRequestCode()
                );
                showDialogFragment(fragment, DialogType.DELETE_ALL_ALARM.getRequestCode());
            }
        });
    }

    @Override
    public void onDataLoaded(Object result) {
        // A null result leaves the list without an adapter, so only the empty view is shown and
        // alarmList stays null.
        if (null != result) {
            // This is an unchecked cast, and the loader's result must be an ArrayList of
            // AlarmData.
            alarmList = (ArrayList<AlarmData>) result;
            alarmAdapter = new AlarmEditAdapter(
                    this, R.layout.alarm_edit_list_item, alarmList, this
            );
            mListView.setAdapter(alarmAdapter);
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int whichDialog) {
        // nop
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int whichDialog, int whichButton) {
        // whichDialog is the request code the dialog was registered with, and
        // DialogType.fromRequestCode maps it back to the type to dispatch on.
        switch (DialogType.fromRequestCode(whichDialog)) {
            case DELETE_SELECTED_ALARM:
                if (baseDialogFragment instanceof AlertDialogFragment) {
                    switch (whichButton) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // The stored row is deleted first, then the scheduled alarm is
                            // cancelled, then the in-memory list is updated; remove relies on
                            // AlarmData equality to find the entry.
                            if (null != selectedAlarm) {
                                AlarmProvider.deleteAlarm(getActivity(), selectedAlarm);
                                // アラームのキャンセル登録.
                                new TransferAlarmScheduler(getActivity()).cancelAlarm(selectedAlarm);

                                alarmList.remove(selectedAlarm);
                                alarmAdapter.notifyDataSetChanged();

                                Toast.makeText(getActivity(), getString(R.string.alarm_delete_toast_message), Toast.LENGTH_SHORT).show();
                            }
                            break;
                         default:
                            break;
                    }
                }
                break;
            case DELETE_ALL_ALARM:
                if (baseDialogFragment instanceof AlertDialogFragment) {
                    switch (whichButton) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // Nothing is deleted when the list never loaded or is already empty,
                            // so no toast appears in that case either.
                            if (null != alarmList && !alarmList.isEmpty()) {
                                // All rows go in one provider call, but each scheduled alarm is
                                // cancelled one by one from the in-memory list, which is why the
                                // list is cleared only after the loop.
                                AlarmProvider.deleteAllAlarms(getActivity());
                                TransferAlarmScheduler alarmScheduler = new TransferAlarmScheduler(getActivity());
                                for (AlarmData data : alarmList) {
                                    // アラームのキャンセル登録.
                                    alarmScheduler.cancelAlarm(data);
                                }

                                alarmList.clear();
                                alarmAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), getString(R.string.alarm_delete_all_toast_message), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int whichDialog) {
        // nop
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int whichDialog) {
        // nop
    }

    @Override
    public void onAlarmSelected(AlarmData selectedItem) {
        // This only records the choice; the deletion waits until the delete-selected dialog's
        // positive button is clicked.
        selectedAlarm = selectedItem;
    }
}
