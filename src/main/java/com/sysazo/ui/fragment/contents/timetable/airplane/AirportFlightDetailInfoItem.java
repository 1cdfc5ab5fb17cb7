/*
 * Bundles the per-airport details of one flight leg: airport, times, status, terminal, city and
 * gate. Every field stays null until it is filled.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 時刻表表示空港情報アイテム(発着空港等の詳細表示情報クラス).
 */
public class AirportFlightDetailInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 空港情報.
     */
    public AirportItem airport;

    /**
     * 時刻情報.
     */
    public TimesInfoItem times;

    /**
     * 運航状況.
     */
    public StatusInfoItem status;

    /**
     * ターミナル情報.
     */
    public TerminalInfoItem terminal;

    /**
     * 都市情報.
     */
    public CityInfoItem city;

    /**
     * ゲート情報.
     */
    public GateInfoItem gate;
}
