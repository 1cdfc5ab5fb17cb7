/*
 * Binds AlarmData items to rows of the given layout, showing the station, the time and the
 * minutes-before text. Tapping a row's delete button first reports that alarm to the
 * AlarmItemListener. It then shows an OK/Cancel dialog aimed at the owning fragment under the
 * DELETE_SELECTED_ALARM request code. The fragment therefore gets the answer with the alarm
 * already known to it.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;

import java.util.ArrayList;

/**
 * 登録済みアラームの一覧. 行の削除ボタンで選んだアラームを知らせ、削除確認ダイアログを出す.
 */
public class AlarmEditAdapter extends ArrayAdapter<AlarmData> {

    /** 削除対象に選ばれたアラームを受ける. */
    public interface AlarmItemListener {
        void onAlarmSelected(AlarmData selectedItem);
    }

    private final Fragment mFragment;

    private final int mResource;

    private final AlarmItemListener mListener;

    public AlarmEditAdapter(Fragment fragment, int resource, ArrayList<AlarmData> alarms, AlarmItemListener listener) {
        // The fragment's activity serves as the adapter's context, so the fragment should be
        // attached when the adapter is built.
        super(fragment.getActivity(), resource, alarms);
        mFragment = fragment;
        mResource = resource;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and a new row is inflated only
        // otherwise. A reused row gets all three texts and a new click listener, so nothing from
        // its previous alarm remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        final AlarmData data = getItem(position);
        ((TextView) view.findViewById(R.id.alarm_edit_item_station_name)).setText(data.getStationName());
        ((TextView) view.findViewById(R.id.alarm_edit_item_time)).setText(data.getTimeText());
        ((TextView) view.findViewById(R.id.alarm_edit_item_before)).setText(
                getContext().getString(R.string.alarm_minuite_before, data.getBeforeMinutes()));
        // The listener captures this row's current data, so a recycled row acts on the alarm it
        // now shows.
        view.findViewById(R.id.alarm_edit_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm is reported before the dialog appears because the dialog itself is
                // given no alarm; only the listener knows which one was chosen.
                mListener.onAlarmSelected(data);
                showDeleteDialog();
            }
        });
        return view;
    }

    /**
     * T stands for a type that is both a Fragment and a DialogFragmentListener, so mFragment can
     * be cast to it for setTarget. The instanceof check below makes that unchecked cast hold.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment & DialogFragmentListener> void showDeleteDialog() {
        // A fragment that cannot show dialogs or receive their results gets no dialog, though the
        // alarm has already been reported to the listener.
        if (!(mFragment instanceof BaseFragment) || !(mFragment instanceof DialogFragmentListener)) {
            return;
        }
        AlertDialogFragment dialog = AlertDialogFragment.create(
                mFragment.getString(R.string.alarm_delete_dialog_title),
                mFragment.getString(R.string.alarm_delete_dialog_message),
                R.string.common_ok, R.string.common_cancel);
        // The same request code goes to setTarget and showDialogFragment, so the answer reaches
        // the fragment tagged as DELETE_SELECTED_ALARM.
        dialog.setTarget((T) mFragment, DialogType.DELETE_SELECTED_ALARM.getRequestCode());
        ((BaseFragment) mFragment).showDialogFragment((BaseDialogFragment) dialog,
                DialogType.DELETE_SELECTED_ALARM.getRequestCode());
    }
}
