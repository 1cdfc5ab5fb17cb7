/*
 * Pairs one registered rail with a list of rail information items. Both references are stored as
 * given and returned unchanged, with no copying or null checks.
 */
package com.sysazo.ui.fragment.contents.myrail;

import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoItem;

import java.util.List;

/**
 * My路線1件と、その路線の運行状況。
 */
public class MyRailStatus {

    private final MyRailItem myRail;
    private final List<RailInfoItem> railInfoList;

    public MyRailStatus(MyRailItem myRail, List<RailInfoItem> railInfoList) {
        this.myRail = myRail;
        this.railInfoList = railInfoList;
    }

    public MyRailItem getMyRail() {
        return myRail;
    }

    public List<RailInfoItem> getRailInfoList() {
        return railInfoList;
    }
}
