/*
 * Serializable result of the operation-information detail fetch, holding its own copy of the
 * detail list.
 */
package com.sysazo.ui.fragment.contents.railInfo.detail;

import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 運行情報詳細の取得結果。空の一覧は全路線が平常運転であることを表す。
 */
public class RailInfoDetailResult implements Serializable {

    private final ArrayList<RailInfoDetailData> detailList = new ArrayList<RailInfoDetailData>();

    public RailInfoDetailResult(List<RailInfoDetailData> details) {
        // A null list is stored as empty, which reads the same as all lines running normally.
        if (details != null) {
            detailList.addAll(details);
        }
    }

    public ArrayList<RailInfoDetailData> getDetailList() {
        // Returns the internal list, so changes made by the caller change this result.
        return detailList;
    }
}
