/*
 * Holds the start and goal points of a weather card as integer latitude and longitude plus a
 * display name for each. All values are set once in the constructor and read back through getters.
 * getType always reports CardType.WEATHER, so card code can pick this card's handling.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.daily.card.CardType;

import java.io.Serializable;

public class WeatherCardCondition implements ICardCondition, Serializable {
    private int startLat;
    private int startLon;
    private int goalLat;
    private int goalLon;
    private String startName;
    private String goalName;

    /**
     * No checks are made: null names and any coordinate values are stored as given.
     */
    public WeatherCardCondition(int startLat, int startLon, int goalLat, int goalLon, String startName, String goalName) {
        this.startLat = startLat;
        this.startLon = startLon;
        this.goalLat = goalLat;
        this.goalLon = goalLon;
        this.startName = startName;
        this.goalName = goalName;
    }

    public int getGoalLat() {
        return goalLat;
    }

    public int getGoalLon() {
        return goalLon;
    }

    public String getGoalName() {
        return goalName;
    }

    public int getStartLat() {
        return startLat;
    }

    public int getStartLon() {
        return startLon;
    }

    public String getStartName() {
        return startName;
    }

    @Override
    public CardType getType() {
        return CardType.WEATHER;
    }
}
