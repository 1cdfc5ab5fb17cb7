/*
 * Holds the five input slots of the transfer top screen and checks them. validate runs its checks
 * in a fixed order and returns the first failure: both empty, start empty, goal empty, a missing
 * node id for start, goal and then vias 1 to 3, start equal to goal, and finally adjacent
 * duplicates along start, filled vias, goal. A slot is blank when it is null or its name is empty;
 * a named slot with an empty node id is not yet a confirmed station. createHistoryItems turns the
 * filled slots into history entries.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 乗換検索トップで入力された出発・到着・経由駅.
 */
public class TransferStationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 入力チェックの結果.
     */
    public enum InputErrorType {
        /**
         * 0 is not a valid resource id, so check for NO_ERROR before looking up its message.
         */
        NO_ERROR(0),
        /** 出発・到着とも未入力 */
        NO_INPUT_ERROR(R.string.trn_input_error_no_input),
        START_INPUT_ERROR(R.string.trn_input_error_start_input),
        GOAL_INPUT_ERROR(R.string.trn_input_error_goal_input),
        /** 出発と到着が同じ駅 */
        SAME_INPUT_ERROR(R.string.trn_input_error_same_input),
        /** 隣り合う欄（出発・経由・到着の順）が同じ駅 */
        SERIES_INPUT_ERROR(R.string.trn_input_error_series_input),
        /** 駅名はあるが駅として確定していない */
        START_NODE_ERROR(R.string.trn_input_error_node),
        /**
         * All five node errors share one message; only the constant tells which slot failed.
         */
        GOAL_NODE_ERROR(R.string.trn_input_error_node),
        VIA1_NODE_ERROR(R.string.trn_input_error_node),
        VIA2_NODE_ERROR(R.string.trn_input_error_node),
        VIA3_NODE_ERROR(R.string.trn_input_error_node);

        private final int msgId;

        InputErrorType(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }
    }

    private NodeData startStation;

    private NodeData goalStation;

    private NodeData via1Station;

    private NodeData via2Station;

    private NodeData via3Station;

    public NodeData getStartStation() {
        return startStation;
    }

    public void setStartStation(NodeData startStation) {
        this.startStation = startStation;
    }

    public NodeData getGoalStation() {
        return goalStation;
    }

    public void setGoalStation(NodeData goalStation) {
        this.goalStation = goalStation;
    }

    public NodeData getVia1Station() {
        return via1Station;
    }

    public void setVia1Station(NodeData via1Station) {
        this.via1Station = via1Station;
    }

    public NodeData getVia2Station() {
        return via2Station;
    }

    public void setVia2Station(NodeData via2Station) {
        this.via2Station = via2Station;
    }

    public NodeData getVia3Station() {
        return via3Station;
    }

    public void setVia3Station(NodeData via3Station) {
        this.via3Station = via3Station;
    }

    /**
     * @return 空いている最初の経由欄（0〜2）. 空きがなければ -1
     */
    public int getViaIndex() {
        // A slot with a node id but an empty name still counts as free. For example, via1 filled
        // and via2 null gives 1.
        NodeData[] vias = {via1Station, via2Station, via3Station};
        for (int i = 0; i < vias.length; i++) {
            if (isBlank(vias[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 入力をチェックする.
     */
    public InputErrorType validate() {
        boolean noStart = isBlank(startStation);
        boolean noGoal = isBlank(goalStation);
        if (noStart && noGoal) {
            return InputErrorType.NO_INPUT_ERROR;
        }
        if (noStart) {
            return InputErrorType.START_INPUT_ERROR;
        }
        if (noGoal) {
            return InputErrorType.GOAL_INPUT_ERROR;
        }
        // Both names are present by now, so neither station is null here.
        if (TextUtils.isEmpty(startStation.getNodeId())) {
            return InputErrorType.START_NODE_ERROR;
        }
        if (TextUtils.isEmpty(goalStation.getNodeId())) {
            return InputErrorType.GOAL_NODE_ERROR;
        }
        if (!isBlank(via1Station) && TextUtils.isEmpty(via1Station.getNodeId())) {
            return InputErrorType.VIA1_NODE_ERROR;
        }
        if (!isBlank(via2Station) && TextUtils.isEmpty(via2Station.getNodeId())) {
            return InputErrorType.VIA2_NODE_ERROR;
        }
        if (!isBlank(via3Station) && TextUtils.isEmpty(via3Station.getNodeId())) {
            return InputErrorType.VIA3_NODE_ERROR;
        }
        // Checked before the adjacency pass, so start equal to goal returns SAME_INPUT_ERROR even
        // when vias sit between them.
        if (TextUtils.equals(startStation.getNodeId(), goalStation.getNodeId())) {
            return InputErrorType.SAME_INPUT_ERROR;
        }
        // 出発・経由・到着を並べ、隣り合う駅が同じならエラー
        List<NodeData> route = new ArrayList<NodeData>();
        route.add(startStation);
        for (NodeData via : new NodeData[] {via1Station, via2Station, via3Station}) {
            // Blank vias are skipped, so gaps close up: start A, via1 blank, via2 A and goal B
            // give [A, A, B], which is a series error. Non-adjacent repeats such as A, B, A, C
            // pass.
            if (!isBlank(via)) {
                route.add(via);
            }
        }
        route.add(goalStation);
        for (int i = 1; i < route.size(); i++) {
            if (TextUtils.equals(route.get(i - 1).getNodeId(), route.get(i).getNodeId())) {
                return InputErrorType.SERIES_INPUT_ERROR;
            }
        }
        return InputErrorType.NO_ERROR;
    }

    /**
     * 入力済みの駅（出発・経由・到着）を検索履歴にする.
     */
    public ArrayList<HistoryItem> createHistoryItems() {
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        // The order is start, via1 to via3, then goal; blank slots are dropped because
        // toHistoryItem returns null for them.
        for (NodeData node : new NodeData[] {startStation, via1Station, via2Station, via3Station, goalStation}) {
            HistoryItem item = NodeConverter.toHistoryItem(node, HistoryItem.SuggestNodeType.STATION);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean isBlank(NodeData node) {
        // Only the name is checked, not the node id.
        return node == null || TextUtils.isEmpty(node.getName());
    }
}
