package com.sysazo.ui.fragment.contents.daily.model.proguard;

import java.io.Serializable;

/**
 * カードコンディションクラス.
 *
 */
public class PTimetableCardCondition implements PICardCondition, Serializable {

    /** 駅ID. */
    private String nodeId;
    /** 駅名. */
    private String stationName;
    /** 路線ID. */
    private String railId;
    /** 路線名. */
    private String railName;
    /** 路線カラー. */
    private int railColor;
    /** 上り下り. */
    private String upDown;
    /** 行き先. */
    private String destination;

    /**
     * コンストラクタ.
     *
     * @param nodeId      駅ID
     * @param stationName 駅名
     * @param railId      路線ID
     * @param railName    路線名
     * @param railColor   路線カラー
     * @param upDown      上り下り
     * @param destination 行き先
     */
    public PTimetableCardCondition(final String nodeId, final String stationName, final String railId
            , final String railName, final int railColor, final String upDown, final String destination) {
        // All fields are assigned only here and there are no setters, so a condition does not
        // change after construction. Null strings are stored as given.
        this.nodeId = nodeId;
        this.stationName = stationName;
        this.railId = railId;
        this.railName = railName;
        this.railColor = railColor;
        this.upDown = upDown;
        this.destination = destination;
    }

    @Override
    public PCardType getType() {
        // The same constant for every instance, whatever the field values.
        return PCardType.TIMETABLE;
    }

    /**
     * 駅ID取得.
     *
     * @return 駅ID
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * 駅名取得.
     *
     * @return 駅名
     */
    public String getStationName() {
        return stationName;
    }

    /**
     * 路線ID取得.
     *
     * @return 路線ID
     */
    public String getRailId() {
        return railId;
    }

    /**
     * 路線名取得.
     *
     * @return 路線名
     */
    public String getRailName() {
        return railName;
    }

    /**
     * 路線カラー取得.
     *
     * @return 路線カラー
     */
    public int getRailColor() {
        // Stored as the int passed in. Nothing here validates it.
        return railColor;
    }

    /**
     * 上り下り取得.
     *
     * @return 上り下り
     */
    public String getUpDown() {
        return upDown;
    }

    /**
     * 行き先取得.
     *
     * @return 行き先
     */
    public String getDestination() {
        return destination;
    }
}
