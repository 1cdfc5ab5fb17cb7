/*
 * Inputs for a weather card: start and goal coordinates as ints plus their names, all given to the
 * constructor and only read afterwards, since there are no setters. getType always reports
 * PCardType.WEATHER, which ties this condition to the weather card type.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape, and any change to the
 * class makes earlier serialized copies unreadable.
 */
public class PWeatherCardCondition implements PICardCondition, Serializable {

    private int startLat;
    private int startLon;
    private int goalLat;
    private int goalLon;
    private String startName;
    private String goalName;

    public PWeatherCardCondition(int startLat, int startLon, int goalLat, int goalLon, String startName, String goalName) {
        this.startLat = startLat;
        this.startLon = startLon;
        this.goalLat = goalLat;
        this.goalLon = goalLon;
        this.startName = startName;
        this.goalName = goalName;
    }

    public int getStartLat() {
        return startLat;
    }

    public int getStartLon() {
        return startLon;
    }

    public int getGoalLat() {
        return goalLat;
    }

    public int getGoalLon() {
        return goalLon;
    }

    public String getStartName() {
        return startName;
    }

    public String getGoalName() {
        return goalName;
    }

    @Override
    public PCardType getType() {
        return PCardType.WEATHER;
    }
}
