/*
 * Holds one saved bookmark or history entry as a plain Serializable bean. BookmarkStore writes it
 * with Java serialization, so every field type must stay serializable and serialVersionUID must
 * not change, or stored entries stop loading. Timetable entries use jsonData, the icon, the train
 * type and arrival station lists, and the filter flags. Transfer entries use resultData,
 * routeIndex, searchDate and the search type.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ブックマーク1件. 時刻表のブックマークは駅・路線・方面と時刻表のJSON、絞り込み条件を持つ.
 * 乗換案内のブックマーク・履歴は検索結果のJSONと検索条件を持つ.
 */
public class Bookmark implements Serializable {

    /**
     * Changing this makes entries that are already stored fail to decode, and BookmarkStore.load
     * then skips them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * BookmarkStore replaces and removes entries by this key, so entries with the same key
     * overwrite each other. The builders derive it from station/rail/direction, from
     * title/date/route index, or from the search id.
     */
    private String key;
    private String title;
    private String summary;
    private String searchDate;
    /** 保存した検索結果のJSON */
    private String jsonData;
    /**
     * Route position kept as a string; "-1" when no route was chosen.
     */
    private String routeIndex;
    private String bookmarkType;
    private String iconName;
    /**
     * Train types kept for the timetable filter; the setter stores a copy.
     */
    private List<String> trainTypeList;
    private List<String> arriveStationList;
    private boolean firstStop;
    /** 絞り込み条件を保存しているか */
    private boolean sortSetting;
    /** 乗換案内の検索結果のJSON（{@link BookmarkRegistrar#toResultValue}で読む） */
    private String resultData;
    /**
     * Serialized together with the bookmark, so its type must be serializable too.
     */
    private BeforeAfterList beforeAfterResult;
    private UrlBuilder.SearchType searchType;
    /** 前後の検索結果で選んでいた経路の位置 */
    private String selectedPosition;
    /**
     * Search conditions, serialized together with the bookmark.
     */
    private TransferSearchData searchData;
    /** 通知から開いた検索か */
    private boolean searchOption;
    /** 題名などを書き換えられるか */
    private boolean editable;
    /** 出発・経由・到着の駅 */
    private List<NodeData> nodes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getRouteIndex() {
        return routeIndex;
    }

    public void setRouteIndex(String routeIndex) {
        this.routeIndex = routeIndex;
    }

    public String getBookmarkType() {
        return bookmarkType;
    }

    public void setBookmarkType(String bookmarkType) {
        this.bookmarkType = bookmarkType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<String> getTrainTypeList() {
        return trainTypeList;
    }

    public void setTrainTypeList(List<String> trainTypeList) {
        // Copies the list so later changes by the caller do not reach the saved bookmark; null
        // stays null.
        this.trainTypeList = trainTypeList != null ? new ArrayList<String>(trainTypeList) : null;
    }

    public List<String> getArriveStationList() {
        return arriveStationList;
    }

    public void setArriveStationList(List<String> arriveStationList) {
        // Copies the list in the same way as the train type list; null stays null.
        this.arriveStationList = arriveStationList != null ? new ArrayList<String>(arriveStationList) : null;
    }

    public boolean isFirstStop() {
        return firstStop;
    }

    public void setFirstStop(boolean firstStop) {
        this.firstStop = firstStop;
    }

    /**
     * Reads the sortSetting flag, which createTimetableBookmark sets from isFiltered.
     */
    public boolean hasSortSetting() {
        return sortSetting;
    }

    public void setSortSetting(boolean sortSetting) {
        this.sortSetting = sortSetting;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public BeforeAfterList getBeforeAfterResult() {
        return beforeAfterResult;
    }

    public void setBeforeAfterResult(BeforeAfterList beforeAfterResult) {
        this.beforeAfterResult = beforeAfterResult;
    }

    public UrlBuilder.SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(UrlBuilder.SearchType searchType) {
        this.searchType = searchType;
    }

    public String getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(String selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public TransferSearchData getSearchData() {
        return searchData;
    }

    public void setSearchData(TransferSearchData searchData) {
        this.searchData = searchData;
    }

    public boolean getSearchOption() {
        return searchOption;
    }

    public void setSearchOption(boolean searchOption) {
        this.searchOption = searchOption;
    }

    /** 検索日時の表示文字列（{@link #getSearchDate()}と同じ） */
    public String getDateTimeText() {
        // Returns the same field as getSearchDate; there is no separate date-time value.
        return searchDate;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Keeps the caller's list itself, unlike the two string list setters, which copy.
     */
    public void setNode(List<NodeData> nodes) {
        this.nodes = nodes;
    }
}
