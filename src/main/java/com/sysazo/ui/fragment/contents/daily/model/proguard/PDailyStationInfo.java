/*
 * Holds the start, goal and up to three via stations of a daily route entry, validates them, and
 * removes a via station while shifting the later ones forward. checkInputName reads only each
 * station's node id and returns the first problem found as an InputError, whose getMsgId gives the
 * dialog message resource. delViaData clears one via slot and stuffViaData then closes the gap, so
 * the remaining via stations stay packed from via1 onward.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;

/**
 * デイリーナビの駅名データクラス.
 * 
 */
public class PDailyStationInfo implements Serializable {

    /** Serializable */
    private static final long serialVersionUID = 1L;

    /** 入力エラー種別 */
    public enum InputError {
        /**
         * NO_ERROR has message id 0, meaning no message; the three via node errors share one
         * message.
         */
        NO_ERROR(0),
        NO_INPUT_ERROR(R.string.input_error_dialog_message_no_input),
        START_INPUT_ERROR(R.string.input_error_dialog_message_start_input),
        GOAL_INPUT_ERROR(R.string.input_error_dialog_message_goal_input),
        SAME_INPUT_ERROR(R.string.input_error_dialog_message_same_input),
        SERIES_INPUT_ERROR(R.string.input_error_dialog_message_series_input),
        START_NODE_ERROR(R.string.input_error_dialog_message_start_node),
        GOAL_NODE_ERROR(R.string.input_error_dialog_message_goal_node),
        VIA1_NODE_ERROR(R.string.input_error_dialog_message_via_node),
        VIA2_NODE_ERROR(R.string.input_error_dialog_message_via_node),
        VIA3_NODE_ERROR(R.string.input_error_dialog_message_via_node);

        private int mMsgId;

        private InputError(int msgId) {
            mMsgId = msgId;
        }

        public int getMsgId() {
            return mMsgId;
        }
    }

    private NodeData mStartStation;
    private NodeData mGoalStation;
    private NodeData mVia1Station;
    private NodeData mVia2Station;
    private NodeData mVia3Station;

    /**
     * All five slots start as empty NodeData objects, not null; setters and delViaData can later
     * leave null in a slot.
     */
    public PDailyStationInfo() {
        mStartStation = new NodeData();
        mGoalStation = new NodeData();
        mVia1Station = new NodeData();
        mVia2Station = new NodeData();
        mVia3Station = new NodeData();
    }

    /**
     * 入力チェック
     * 
     * @return エラーが発生した場合に発生エラーの種別を返却<br/>
     */
    public InputError checkInputName() {
        // A null station counts as an empty node id, so a cleared slot and an unfilled one are
        // checked the same way.
        InputError error = InputError.NO_ERROR;
        String start = mStartStation != null ? mStartStation.getNodeId() : "";
        String goal = mGoalStation != null ? mGoalStation.getNodeId() : "";
        String via1 = mVia1Station != null ? mVia1Station.getNodeId() : "";
        String via2 = mVia2Station != null ? mVia2Station.getNodeId() : "";
        String via3 = mVia3Station != null ? mVia3Station.getNodeId() : "";
        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(goal)) {
            error = InputError.NO_INPUT_ERROR;
        } else if (TextUtils.isEmpty(start)) {
            error = InputError.START_INPUT_ERROR;
        } else if (TextUtils.isEmpty(goal)) {
            error = InputError.GOAL_INPUT_ERROR;
        } else if (TextUtils.isEmpty(via1)) {
            // Only neighbouring stops along start, vias, goal are compared. For example, start A,
            // goal A and no via gives SAME_INPUT_ERROR; start A, via1 A, goal B gives
            // SERIES_INPUT_ERROR; start A, via1 B, via2 A, goal C passes.
            if (start.equals(goal)) {
                error = InputError.SAME_INPUT_ERROR;
            }
        } else if (TextUtils.isEmpty(via2)) {
            if (start.equals(via1) || via1.equals(goal)) {
                error = InputError.SERIES_INPUT_ERROR;
            }
        } else if (TextUtils.isEmpty(via3)) {
            if (start.equals(via1) || via1.equals(via2) || via2.equals(goal)) {
                error = InputError.SERIES_INPUT_ERROR;
            }
        } else if (!TextUtils.isEmpty(via3)) {
            if (start.equals(via1) || via1.equals(via2) || via2.equals(via3) || via3.equals(goal)) {
                error = InputError.SERIES_INPUT_ERROR;
            }
        }
        return error;
    }

    /**
     * 経由地データの削除.<br>
     * 綺麗に詰める
     * 
     * @param position
     *            削除位置
     */
    public void delViaData(int position) {
        // Positions 0 to 2 map to via1 to via3; any other value changes nothing.
        switch (position) {
            case 0:
                mVia1Station = null;
                break;
            case 1:
                mVia2Station = null;
                break;
            case 2:
                mVia3Station = null;
                break;
            default:
                break;
        }
        stuffViaData(position);
    }

    public NodeData getGoalStation() {
        return mGoalStation;
    }
    
    public NodeData getStartStation() {
        return mStartStation;
    }
    
    public NodeData getVia1Station() {
        return mVia1Station;
    }
    
    public NodeData getVia2Station() {
        return mVia2Station;
    }
    
    public NodeData getVia3Station() {
        return mVia3Station;
    }
    
    public void setGoalStation(NodeData goalStation) {
        mGoalStation = goalStation;
    }
    
    public void setStartStation(NodeData startStation) {
        mStartStation = startStation;
    }
    
    public void setVia1Station(NodeData via1Station) {
        mVia1Station = via1Station;
    }
    
    public void setVia2Station(NodeData via2Station) {
        mVia2Station = via2Station;
    }
    
    public void setVia3Station(NodeData via3Station) {
        mVia3Station = via3Station;
    }

    /**
     * 空席になった経由地を詰める.
     * 
     * @param position
     *            対象の経由地位置
     */
    private void stuffViaData(int position) {
        // Cases fall through, so each slot from the removed one onward takes the next slot's
        // station, and via3 ends null. Example: vias A, B, C with position 0 become B, C, null;
        // with position 1 they become A, C, null.
        switch (position) {
            case 0:
                mVia1Station = mVia2Station;
            case 1:
                mVia2Station = mVia3Station;
            case 2:
                mVia3Station = null;
            default:
                break;
        }
    }
}
