package com.sysazo.ui.fragment.contents.timetable.airplane;

/**
 * JsonのKey情報クラス
 *
 */
final class JsonKey {
    /* REST取得系 */
    /** 航空フィード.レスポンス(response). */
    static final String AIRPLANE_LIST = "list";

    /* 空港情報系 */
    /** 鉄道名. */
    static final String RAIL_NAME = "railRoadName";
    /** 上り方面駅名称. */
    static final String UP_STATION_NAME = "upStationName";
    /** 上り方面駅コード. */
    static final String UP_STATION_CODE = "upStationCode";
    /** 下り方面駅名称. */
    static final String DOWN_STATION_NAME = "downStationName";
    /** 下り方面駅コード. */
    static final String DOWN_STATION_CODE = "downStationCode";

    /* 追加枠系 */
    /** 路線アイコン配列. */
    static final String ADD_ICON_LIST = "railIconList";
    /** 路線アイコン. */
    static final String ICON_NAME = "icon";
    /** 路線配列. */
    static final String ADD_RAIL_LIST = "railRoadList";
    /** 路線ID. */
    static final String ADD_RAIL_ID = "railRoadCode";
    /** 路線名. */
    static final String ADD_RAIL_NAME = "railRoadName";
    /** 駅ノードID. */
    static final String ADD_STATION_NODE_ID = "stationCode";
    /** 駅ノード名. */
    static final String ADD_STATION_NAME = "stationName";
    /** 緯度. */
    static final String ADD_LATITUDE = "latitude";
    /** 経度. */
    static final String ADD_LONGITUDE = "longitude";

    /* 指定駅行系 */
    /** 鉄道ID. */
    static final String RAIL_ID = "railRoadId";
}
