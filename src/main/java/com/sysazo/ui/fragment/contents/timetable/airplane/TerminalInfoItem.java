/*
 * Serializable pair of a terminal's name and status strings, both null until assigned.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class TerminalInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** 名称. */
    public String name;
    
    /** ステータス. */
    public String status;
}
