/*
 * Serializable wrapper for a list of rail info details; a null list becomes empty, so the getter
 * never returns null.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 路線図の運行情報の応答: 運行情報詳細の一覧.
 */
public class RailInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<RailInfoDetailData> railInfoDetailList;

    public RailInfoData(ArrayList<RailInfoDetailData> railInfoDetailList) {
        this.railInfoDetailList = railInfoDetailList != null ? railInfoDetailList : new ArrayList<RailInfoDetailData>();
    }

    /**
     * Returns the held list itself, so changes made by callers show up here.
     */
    public ArrayList<RailInfoDetailData> getRailInfoDetailList() {
        return railInfoDetailList;
    }
}
