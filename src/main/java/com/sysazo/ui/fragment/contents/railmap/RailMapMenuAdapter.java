/*
 * Binds each rail map definition to a menu row that shows the map name, a status text and, for
 * maps already on the device, a delete icon. Tapping the delete icon builds an OK/Cancel alert
 * that carries the row position under ARG_MAP_POSITION. It then closes the menu dialog and shows
 * the alert from the owning fragment with the RAIL_MAP_DELETE request code. The answer goes back
 * to that fragment, which has to turn the position into an item of the same list.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.util.List;

/**
 * 路線図選択メニューの行: 路線図名と状態(未ダウンロード・更新あり・ダウンロード済み)、
 * ダウンロード済みなら削除ボタン. 削除は確認ダイアログ(RAIL_MAP_DELETE)を路線図画面に出す.
 */
public class RailMapMenuAdapter extends ArrayAdapter<RailMapParameter> {

    /** 削除確認ダイアログの引数: 削除する路線図の位置. */
    public static final String ARG_MAP_POSITION = "RailMapSelectionListAdapter.mapPosition";

    /**
     * Receives the delete confirmation; when it is null, delete taps do nothing.
     */
    private final BaseFragment fragment;
    private final BaseDialogFragment menuDialog;
    private final LayoutInflater inflater;

    /**
     * @param resource   未使用(-1). 行は rail_map_menu_item で作る
     * @param fragment   削除確認を受ける路線図画面
     * @param menuDialog 削除確認を出すときに閉じるメニュー
     */
    public RailMapMenuAdapter(Context context, int resource, List<RailMapParameter> parameters, BaseFragment fragment,
                              BaseDialogFragment menuDialog) {
        super(context, resource, parameters);
        this.fragment = fragment;
        this.menuDialog = menuDialog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every view in it is set again below, so nothing
        // from the previous item stays on screen.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.rail_map_menu_item, parent, false);
        final RailMapParameter param = getItem(position);
        ((TextView) view.findViewById(R.id.rm_menu_item_name)).setText(param.getName());
        TextView status = (TextView) view.findViewById(R.id.rm_menu_item_status);
        // The update case is checked first because isUpdateRequired implies isDownloaded; for
        // example, installed 2 and latest 3 shows the update text, not the downloaded text.
        if (param.isUpdateRequired()) {
            status.setText(R.string.rm_menu_status_update);
        } else if (param.isDownloaded()) {
            status.setText(R.string.rm_menu_status_downloaded);
        } else {
            status.setText(R.string.rm_menu_status_not_downloaded);
        }
        ImageView delete = (ImageView) view.findViewById(R.id.rm_menu_item_delete);
        // A map that is not downloaded has nothing to delete, and GONE also frees the space the
        // icon would take.
        delete.setVisibility(param.isDownloaded() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, so a recycled row deletes its current position, not
        // the position it was first built for.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(position, param);
            }
        });
        return view;
    }

    private void showDeleteConfirm(int position, RailMapParameter param) {
        // Nothing is shown when there is no fragment or the fragment can no longer be used.
        if (fragment == null || fragment.isInvalidityFragment()) {
            return;
        }
        AlertDialogFragment dialog = AlertDialogFragment.create(
                getContext().getString(R.string.rm_delete_title),
                getContext().getString(R.string.rm_delete_message, param.getName()),
                R.string.common_ok,
                R.string.common_cancel);
        // The arguments from create are kept and the position is added to them, so the title,
        // message and buttons are not lost.
        Bundle arguments = dialog.getArguments() != null ? dialog.getArguments() : new Bundle();
        arguments.putInt(ARG_MAP_POSITION, position);
        dialog.setArguments(arguments);
        // The menu is closed first, so only the confirmation is left on screen.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        fragment.showDialogFragment(dialog, DialogType.RAIL_MAP_DELETE.getRequestCode());
    }
}
