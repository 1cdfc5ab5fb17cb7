/*
 * Airport identity as code, display name and reading, all as plain strings.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 空港アイテム.
 */
public class AirportItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * コード.
     */
    public String code;

    /**
     * 名称.
     */
    public String name;

    /**
     * 読み.
     */
    public String ruby;
}
