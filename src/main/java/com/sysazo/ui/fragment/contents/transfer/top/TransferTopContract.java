/*
 * Binds the transfer top screen's station fields (start, three via, goal) to the stored station
 * info. setupViews gives each field found in fieldView a hint, the station name or no text, a
 * visibility, and a click handler that reports its FieldKind. It then calls onContractUpdated
 * once, after all five fields are handled.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;

/**
 * 乗換トップの駅入力欄（出発・経由1〜3・到着）を駅情報と結びつける.
 * 欄を押すと TransferTopListener.onFieldClick で入力画面を開かせる.
 */
public class TransferTopContract {

    /**
     * 駅入力欄の種類.
     */
    public enum FieldKind {
        START,
        GOAL,
        VIA1,
        VIA2,
        VIA3,
        /** 欄の指定なし（地図などから駅を選ぶ） */
        DEFAULT
    }

    /**
     * 入力欄の操作を受け取る.
     */
    public interface TransferTopListener {

        /** 欄の表示を更新した */
        void onContractUpdated();

        /** 欄が押された */
        void onFieldClick(FieldKind fieldKind);
    }

    private final Context context;

    private final View fieldView;

    private final TransferTopListener listener;

    private final TransferStationInfo stationInfo;

    /**
     * When false, the three via fields get GONE, so they take no space. The start and goal fields
     * are always set visible.
     */
    private final boolean isAllBlank;

    /**
     * @param fieldView   欄を含むビュー
     * @param isAllBlank  迂回路線・列車指定がない場合 true. false なら経由欄は出さない
     */
    public TransferTopContract(Context context, View fieldView, TransferTopListener listener,
            TransferStationInfo stationInfo, boolean isAllBlank) {
        this.context = context;
        this.fieldView = fieldView;
        this.listener = listener;
        this.stationInfo = stationInfo;
        this.isAllBlank = isAllBlank;
    }

    /**
     * 欄に駅名を出し、押されたときの処理をつける. fieldView にない欄は飛ばす.
     */
    public void setupViews() {
        // The listener is called only after every field is updated, so it sees a consistent
        // screen.
        bindField(R.id.trn_top_start_station_text, FieldKind.START, stationInfo.getStartStation(),
                R.string.trn_top_start_hint, true);
        bindField(R.id.trn_top_via1_station_text, FieldKind.VIA1, stationInfo.getVia1Station(),
                R.string.trn_top_via_hint, isAllBlank);
        bindField(R.id.trn_top_via2_station_text, FieldKind.VIA2, stationInfo.getVia2Station(),
                R.string.trn_top_via_hint, isAllBlank);
        bindField(R.id.trn_top_via3_station_text, FieldKind.VIA3, stationInfo.getVia3Station(),
                R.string.trn_top_via_hint, isAllBlank);
        bindField(R.id.trn_top_goal_station_text, FieldKind.GOAL, stationInfo.getGoalStation(),
                R.string.trn_top_goal_hint, true);
        listener.onContractUpdated();
    }

    private void bindField(int viewId, final FieldKind kind, NodeData station, int hintResId, boolean visible) {
        TextView field = (TextView) fieldView.findViewById(viewId);
        // A view without this id is skipped silently, so a layout may hold only some of the
        // fields.
        if (field == null) {
            return;
        }
        field.setVisibility(visible ? View.VISIBLE : View.GONE);
        field.setHint(context.getString(hintResId));
        // A null station clears the text so that the hint shows.
        field.setText(station != null ? station.getName() : null);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kind is captured per field, so each click reports its own field.
                listener.onFieldClick(kind);
            }
        });
    }
}
