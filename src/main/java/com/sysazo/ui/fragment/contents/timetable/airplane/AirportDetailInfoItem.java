/*
 * Holds airport information results: a count of matches, the current status, terminal names, an
 * update time and the info entries.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 空港インフォメーション一覧アイテム.
 */
public class AirportDetailInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 見つかった件数.
     */
    public int count = 0;

    /**
     * 現在の状況.
     */
    public String currentStatus;

    /**
     * 出発ターミナル名.
     */
    public String departureTerminalName;

    /**
     * 到着ターミナル名.
     */
    public String arrivalTerminalName;

    /**
     * インフォメーションリスト.
     */
    public List<InfoItem> info = new ArrayList<>();

    /**
     * 更新時間.
     */
    public String updateTime;
}
