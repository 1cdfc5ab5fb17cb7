/*
 * Serializable holder for one end of a flight's detail (terminal, update time and weather
 * figures), filled by Gson as the departure or arrival info of AirplaneDetailItem.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class AirplaneDetailInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 出発ターミナル名
     */
    public String departureTerminalName;

    /**
     * 到着ターミナル名
     */
    public String arrivalTerminalName;

    public String code;

    public String date;

    /**
     * 更新日
     */
    public String updateTime;

    /**
     * 降水量
     */
    public String precipitation_amount;

    /**
     * 最高気温
     */
    public String highest_temperature;

    /**
     * 気温
     */
    public String temperature;

    /**
     * 風速
     */
    public String wind_speed;

    public int count;

    public String name;

}
