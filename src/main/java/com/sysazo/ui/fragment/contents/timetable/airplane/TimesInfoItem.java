/*
 * Serializable pair of scheduled and actual times, kept as strings and null until set.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class TimesInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** 予定. */
    public String scheduled;
    
    /** 実績. */
    public String actual;
}
