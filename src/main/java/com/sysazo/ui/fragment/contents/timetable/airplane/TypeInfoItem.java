/*
 * Serializable record of an aircraft type's code, name and reading; all three strings start null.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class TypeInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 機種コード. */
    public String code;
    
    /** 名称. */
    public String name;
    
    /** フリガナ. */
    public String ruby;
}
