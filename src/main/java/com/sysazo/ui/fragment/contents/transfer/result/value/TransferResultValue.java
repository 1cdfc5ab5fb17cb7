/*
 * Holds everything read from one route search response: endpoints and up to three vias, search
 * settings, result-wide IDs, the per-route detail and summary lists, before/after availability and
 * pass fares. Fields are package-private and written by ResultParser. Other code reads them
 * through getters, many of which are alternative names returning the same object. Only
 * searchTypeValue and beforeAfter have setters.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 経路検索の結果. 検索条件・経路の一覧・経路一覧の行・前後列車の有無を持つ.
 * 作るのは ResultParser.
 */
public class TransferResultValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 応答の JSON（ブックマークに保存する） */
    String source;

    /**
     * Name and node ID pairs; each is null when missing from the response, and via slots beyond
     * the response's count stay null.
     */
    String startName;
    String startNodeId;
    String goalName;
    String goalNodeId;
    String via1Name;
    String via1NodeId;
    String via2Name;
    String via2NodeId;
    String via3Name;
    String via3NodeId;

    String searchCondition;
    /** yyyyMMddHHmm */
    String dateTime;
    /** BasisType の値（文字列） */
    String basisValue;
    String sort;
    String walkSpeed;

    /**
     * Transport settings from the condition object; 0 when it or the key is absent.
     */
    int airplaneSetting;
    int shinkansenSetting;
    int limitedExpressSetting;
    int highwayBusSetting;
    int busSetting;
    int ferrySetting;

    /** UrlBuilder.SearchType の値 */
    int searchTypeValue;

    /**
     * ResultParser always sets this, so it is null only on an instance ResultParser did not fill;
     * getRouteInfoId and getKthRouteIdList check for that.
     */
    DetailRouteInfo routeInfo;
    String kthRouteId;
    String searchId;
    String routeKey;
    String routeTitle;
    String moveSlideMessage;

    /**
     * Start as empty lists so they are non-null even on an instance ResultParser has not filled.
     */
    ValueList<TransferResultDetailValue> routeList = new ValueList<TransferResultDetailValue>(null);
    ValueList<TransferCaptureOptions> summaryList = new ValueList<TransferCaptureOptions>(null);
    /**
     * null unless some route carried beforeAfter, or unless a list is set through
     * setBeforeAfterList.
     */
    BeforeAfterList beforeAfter;
    PassFareValue passInfo;

    public String getStartName() {
        return startName;
    }

    public String getStartNodeId() {
        return startNodeId;
    }

    public String getGoalName() {
        return goalName;
    }

    public String getGoalNodeId() {
        return goalNodeId;
    }

    public String getVia1Name() {
        return via1Name;
    }

    public String getVia1NodeId() {
        return via1NodeId;
    }

    public String getVia2Name() {
        return via2Name;
    }

    public String getVia2NodeId() {
        return via2NodeId;
    }

    public String getVia3Name() {
        return via3Name;
    }

    public String getVia3NodeId() {
        return via3NodeId;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getBasisValue() {
        return basisValue;
    }

    public String getSort() {
        return sort;
    }

    public String getWalkSpeed() {
        return walkSpeed;
    }

    public int getAirplaneSetting() {
        return airplaneSetting;
    }

    public int getShinkansenSetting() {
        return shinkansenSetting;
    }

    public int getLimitedExpressSetting() {
        return limitedExpressSetting;
    }

    public int getHighwayBusSetting() {
        return highwayBusSetting;
    }

    public int getBusSetting() {
        return busSetting;
    }

    public int getFerrySetting() {
        return ferrySetting;
    }

    public int getSearchTypeValue() {
        return searchTypeValue;
    }

    /**
     * Changes the same field as setSearchType.
     */
    public void setSearchTypeValue(int searchTypeValue) {
        this.searchTypeValue = searchTypeValue;
    }

    public DetailRouteInfo getRouteInfo() {
        return routeInfo;
    }

    public String getRouteInfoId() {
        // Returns null instead of throwing when routeInfo is unset.
        return routeInfo != null ? routeInfo.getRouteInfoId() : null;
    }

    public String getKthRouteIdList() {
        return routeInfo != null ? routeInfo.getKthRouteIdList() : null;
    }

    public String getKthRouteId() {
        return kthRouteId;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getMoveSlideMessage() {
        return moveSlideMessage;
    }

    /** 経路の一覧（経路の順） */
    public ValueList<TransferResultDetailValue> getRouteList() {
        return routeList;
    }

    /** 経路一覧の行（経路の順） */
    public ValueList<TransferCaptureOptions> getSummaryList() {
        return summaryList;
    }

    /** 前後列車の有無. 応答になければ null */
    public BeforeAfterList getBeforeAfter() {
        return beforeAfter;
    }

    /** 定期代. 応答になければ null */
    public PassFareValue getPassInfo() {
        return passInfo;
    }

    public void setBeforeAfterList(BeforeAfterList beforeAfter) {
        this.beforeAfter = beforeAfter;
    }

    /** ブックマークに保存する値（応答の JSON） */
    public String getBookmarkValue() {
        return source;
    }

    // 他画面（マイルート・毎日・ブックマーク）での呼び名

    public ValueList<TransferResultDetailValue> getDetailList() {
        // getDetailList, getDetailValues, getDetails and getResultList all return the same
        // routeList object, so a change through one is seen through all.
        return routeList;
    }

    public ValueList<TransferResultDetailValue> getDetailValues() {
        return routeList;
    }

    public ValueList<TransferResultDetailValue> getDetails() {
        return routeList;
    }

    public ValueList<TransferResultDetailValue> getResultList() {
        return routeList;
    }

    public ValueList<TransferCaptureOptions> getOptionsList() {
        return summaryList;
    }

    public DetailRouteInfo getDetailRouteInfo() {
        return routeInfo;
    }

    public String getRouteName() {
        return routeTitle;
    }

    /**
     * getSearchType and setSearchType read and write searchTypeValue, the same field as
     * getSearchTypeValue.
     */
    public int getSearchType() {
        return searchTypeValue;
    }

    public void setSearchType(int searchType) {
        this.searchTypeValue = searchType;
    }

    /** 出発・経由・到着の駅（この順. 名前のない経由は除く） */
    public ArrayList<NodeData> getNodeData() {
        ArrayList<NodeData> nodes = new ArrayList<NodeData>();
        // Start and goal are always added, even when their names are null, so the list has at
        // least two entries.
        nodes.add(new NodeData(startName, startNodeId));
        String[][] vias = {{via1Name, via1NodeId}, {via2Name, via2NodeId}, {via3Name, via3NodeId}};
        for (String[] via : vias) {
            // A via is kept only if its name is non-null and non-empty; its node ID is not
            // checked. For example, via1 "A", via2 null and via3 "C" give start, A, C, goal.
            if (via[0] != null && via[0].length() > 0) {
                nodes.add(new NodeData(via[0], via[1]));
            }
        }
        nodes.add(new NodeData(goalName, goalNodeId));
        return nodes;
    }

    /** 予約リンクなどに渡す経路の情報 */
    public DetailRouteInfo getRouteDetail() {
        // Same object as getRouteInfo and getDetailRouteInfo.
        return routeInfo;
    }

    /** 運賃メモに残す経路の参照（経路キー） */
    public String getFareMemoInfo() {
        // Returns routeKey unchanged, or null when the response had none.
        return routeKey;
    }
}
