/*
 * Plain serializable record of a status cause: public code, name and reading strings, each null
 * until assigned.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class StatusCauseInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** ステータスコード. */
    public String code;
    
    /** 名称. */
    public String name;
    
    /** フリガナ. */
    public String ruby;
}
