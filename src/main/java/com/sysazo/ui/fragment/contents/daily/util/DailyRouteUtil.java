/*
 * Static checks on one TransferResultSectionValue that decide what a route section can supply to
 * the daily cards: its display name, whether rail info applies and whether a timetable applies.
 * Both availability checks first require a train section through the private isTrain.
 */
package com.sysazo.ui.fragment.contents.daily.util;

import android.text.TextUtils;

import com.sysazo.ui.fragment.contents.transfer.result.value.MoveValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.util.List;

/**
 * デイリーで経路の区間を扱う処理.
 */
public final class DailyRouteUtil {

    private DailyRouteUtil() {
    }

    /**
     * 区間の路線名. 路線名がなければ列車名.
     */
    public static String getRailName(TransferResultSectionValue section) {
        // An empty line name falls back to the train name, which is returned as it is.
        if (!TextUtils.isEmpty(section.getRealLineName())) {
            return section.getRealLineName();
        }
        return section.getTrainName();
    }

    /**
     * 運行情報を出せる区間か. 路線IDのある電車の区間.
     */
    public static boolean isRailInfoAvailable(TransferResultSectionValue section) {
        return isTrain(section) && !TextUtils.isEmpty(section.getRealLineId());
    }

    /**
     * 時刻表を出せる区間か. 駅と路線が分かり、時刻が概算でない電車の区間.
     */
    public static boolean isTimetableAvailable(TransferResultSectionValue section) {
        // e.g. a train section with a rough time fails even when both the start node ID and line
        // ID are set.
        return isTrain(section) && !section.isRoughTime()
                && !TextUtils.isEmpty(section.getStartNodeId()) && !TextUtils.isEmpty(section.getRealLineId());
    }

    /**
     * 運行情報を出せる区間を1つでも含むか.
     */
    public static boolean containsRailInfoSection(List<TransferResultSectionValue> sections) {
        // A null list counts as having no rail-info section.
        if (sections == null) {
            return false;
        }
        for (TransferResultSectionValue section : sections) {
            if (isRailInfoAvailable(section)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTrain(TransferResultSectionValue section) {
        MoveValue move = section.getMoveValue();
        // Each link is null-checked, so a section without move or method data is never a train.
        return move != null && move.getMethodValue() != null && move.getMethodValue().isTrain();
    }
}
