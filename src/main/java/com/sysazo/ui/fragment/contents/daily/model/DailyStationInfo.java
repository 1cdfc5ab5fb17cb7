/*
 * Holds a route's start, goal and up to three via stations as NodeData, validates them by node ID,
 * and lets a via station be removed with the later ones shifted forward. checkInputName reports
 * the first problem it finds as an InputError, which carries a message resource. delViaData clears
 * one via slot and stuffViaData then closes the gap. All five slots start as empty NodeData, but
 * setters and deletion can leave a slot null, and the check reads a null slot as empty.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;

public class DailyStationInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    private NodeData mStartStation;

    private NodeData mGoalStation;

    private NodeData mVia1Station;

    private NodeData mVia2Station;

    private NodeData mVia3Station;

    /**
     * Each error names a string resource for its message. NO_ERROR uses 0, and the three via node
     * errors share one message.
     */
    public enum InputError {

        /* エラータイプ */
        // エラーなし
        NO_ERROR(0),

        // 未入力エラー（出発地・目的地）
        NO_INPUT_ERROR(R.string.input_error_dialog_message_no_input),

        // 出発地未入力エラー
        START_INPUT_ERROR(R.string.input_error_dialog_message_start_input),

        // 目的地未入力エラー
        GOAL_INPUT_ERROR(R.string.input_error_dialog_message_goal_input),

        // 出発地目的地重複エラー
        SAME_INPUT_ERROR(R.string.input_error_dialog_message_same_input),

        // 途中駅の連続入力エラー
        SERIES_INPUT_ERROR(R.string.input_error_dialog_message_series_input),

        // 出発地正式名称エラー
        START_NODE_ERROR(R.string.input_error_dialog_message_start_node),

        // 目的地正式名称エラー
        GOAL_NODE_ERROR(R.string.input_error_dialog_message_goal_node),

        // 途中駅1正式名称エラー
        VIA1_NODE_ERROR(R.string.input_error_dialog_message_via_node),

        // 途中駅2正式名称エラー
        VIA2_NODE_ERROR(R.string.input_error_dialog_message_via_node),

        // 途中駅3正式名称エラー
        VIA3_NODE_ERROR(R.string.input_error_dialog_message_via_node),;

        /** エラーメッセージ */
        private int mMsgId;

        private InputError(int msgId) {
            mMsgId = msgId;
        }

        public int getMsgId() {
            return mMsgId;
        }

    }

    public DailyStationInfo() {
        mStartStation = new NodeData();
        mGoalStation = new NodeData();
        mVia1Station = new NodeData();
        mVia2Station = new NodeData();
        mVia3Station = new NodeData();
    }

    /**
     * 入力エラーのチェックを行う.
     *
     * @return エラータイプ
     */
    public InputError checkInputName(){

        InputError inputError = InputError.NO_ERROR;
        // 入力データの取得
        String inputStart = "";
        String inputGoal = "";
        String inputVia1 = "";
        String inputVia2 = "";
        String inputVia3 = "";
        if (mStartStation != null) {
            inputStart = mStartStation.getNodeId();
        }
        if (mGoalStation != null) {
            inputGoal = mGoalStation.getNodeId();
        }
        if (mVia1Station != null) {
            inputVia1 = mVia1Station.getNodeId();
        }
        if (mVia2Station != null) {
            inputVia2 = mVia2Station.getNodeId();
        }
        if (mVia3Station != null) {
            inputVia3 = mVia3Station.getNodeId();
        }

        // ［未入力エラー（出発地・目的地共に未入力）］の確認
        if (TextUtils.isEmpty(inputStart) && TextUtils.isEmpty(inputGoal)) {
            inputError = InputError.NO_INPUT_ERROR;
            // ［出発地未入力エラー］の確認
        } else if (TextUtils.isEmpty(inputStart)) {
            inputError = InputError.START_INPUT_ERROR;
            // ［目的地未入力エラー］の確認
        } else if (TextUtils.isEmpty(inputGoal)) {
            inputError = InputError.GOAL_INPUT_ERROR;
            // ［出発地目的地重複エラー］の確認
        } else if (TextUtils.isEmpty(inputVia1)) {
            // Start and goal are compared only when no via station is set. When via stations are
            // set, only neighbouring stops in the chain are compared.
            if (inputStart.equals(inputGoal)) {
                inputError = InputError.SAME_INPUT_ERROR;
            }
            // ［途中駅の連続入力エラー］の確認
        } else if (TextUtils.isEmpty(inputVia2)) {
            // inputStart and inputVia1 are known to be non-empty here, so equals is never called
            // on null.
            if (inputStart.equals(inputVia1) || inputVia1.equals(inputGoal)) {
                inputError = InputError.SERIES_INPUT_ERROR;
            }
        } else if (TextUtils.isEmpty(inputVia3)) {
            if (inputStart.equals(inputVia1) || inputVia1.equals(inputVia2) || inputVia2.equals(inputGoal)) {
                inputError = InputError.SERIES_INPUT_ERROR;
            }
        } else if (!TextUtils.isEmpty(inputVia3)) {
            if (inputStart.equals(inputVia1) || inputVia1.equals(inputVia2) || inputVia2.equals(inputVia3) || inputVia3.equals(inputGoal)) {
                inputError = InputError.SERIES_INPUT_ERROR;
            }
        }

        return inputError;
    }

    /**
     * 削除された経由駅より後ろの経由駅を前に詰める.
     *
     * @param position 削除された経由駅のインデックス
     */
    private void stuffViaData(int position){
        // The cases fall through, so each later slot moves up one place. For 0, via1 takes via2,
        // via2 takes via3 and via3 becomes null. For 1, only via2 and via3 move. For 2, only via3
        // is cleared. Any other position changes nothing.
        switch (position) {
            case 0:
                mVia1Station = mVia2Station;
            case 1:
                mVia2Station = mVia3Station;
            case 2:
                mVia3Station = null;
                break;
            default:
                break;
        }

    }

    /**
     * Clears the slot at position 0, 1 or 2 and then shifts the later slots up. For 0 and 1 the
     * shift overwrites the cleared slot, and for any of 0 to 2 the last slot ends null.
     */
    public void delViaData(int position) {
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

    /**
     * The setters accept null, which checkInputName reads as an empty slot.
     */
    public void setVia1Station(NodeData via1Station) {
        mVia1Station = via1Station;
    }

    public void setVia2Station(NodeData via2Station) {
        mVia2Station = via2Station;
    }

    public void setVia3Station(NodeData via3Station) {
        mVia3Station = via3Station;
    }

}
