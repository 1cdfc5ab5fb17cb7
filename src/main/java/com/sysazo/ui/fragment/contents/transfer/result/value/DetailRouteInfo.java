/*
 * Immutable holder for the result-wide route IDs and the gourmet and hotel links from aroundInfo;
 * ResultParser always creates one, so when the response lacks these values its fields are null,
 * not the object.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import java.io.Serializable;

/**
 * 検索結果全体の情報（経路ID・周辺情報ページ）.
 */
public class DetailRouteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String routeInfoId;

    /** 経路ID（カンマ区切り） */
    private final String kthRouteIdList;

    /**
     * Gourmet and hotel URLs and their types are passed through as strings without checking their
     * form.
     */
    private final String gourmetUrl;

    private final String gourmetUrlType;

    private final String hotelUrl;

    private final String hotelUrlType;

    public DetailRouteInfo(String routeInfoId, String kthRouteIdList, String gourmetUrl, String gourmetUrlType,
            String hotelUrl, String hotelUrlType) {
        this.routeInfoId = routeInfoId;
        this.kthRouteIdList = kthRouteIdList;
        this.gourmetUrl = gourmetUrl;
        this.gourmetUrlType = gourmetUrlType;
        this.hotelUrl = hotelUrl;
        this.hotelUrlType = hotelUrlType;
    }

    public String getRouteInfoId() {
        return routeInfoId;
    }

    public String getKthRouteIdList() {
        return kthRouteIdList;
    }

    public String getGourmetUrl() {
        return gourmetUrl;
    }

    public String getGourmetUrlType() {
        return gourmetUrlType;
    }

    public String getHotelUrl() {
        return hotelUrl;
    }

    public String getHotelUrlType() {
        return hotelUrlType;
    }

    /** マイルート画面での呼び名 */
    public String getRouteIdList() {
        // Returns the same value as getKthRouteIdList; the two getters can be used
        // interchangeably.
        return kthRouteIdList;
    }
}
