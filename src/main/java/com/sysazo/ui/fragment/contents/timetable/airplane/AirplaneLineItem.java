/*
 * Airline part of a flight; the adapter picks the icon and the analytics label by its name field.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 航空会社データのアイテムです.
 */
public class AirplaneLineItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 航空会社名
     */
    public String name;

    /**
     * ID
     */
    public String id;

}
