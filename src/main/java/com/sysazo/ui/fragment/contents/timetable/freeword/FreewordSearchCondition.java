/*
 * Holds the parameters of one free-word timetable search: the keyword, the paging offset and
 * limit, and which kind of node to search. All fields are final, so an instance cannot change
 * after it is built.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import java.io.Serializable;

/**
 * 時刻表のフリーワード検索の条件.
 */
public class FreewordSearchCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 検索する対象. DEFAULTは駅とバス停の両方 */
    public enum SearchMode {
        DEFAULT,
        STATION,
        BUSSTOP
    }

    private final String keyword;
    private final int offset;
    private final int limit;
    private final SearchMode searchMode;

    /**
     * Nothing is checked: keyword and searchMode may be null, and offset and limit are stored as
     * given.
     */
    public FreewordSearchCondition(String keyword, int offset, int limit, SearchMode searchMode) {
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
        this.searchMode = searchMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public SearchMode getSearchMode() {
        return searchMode;
    }
}
