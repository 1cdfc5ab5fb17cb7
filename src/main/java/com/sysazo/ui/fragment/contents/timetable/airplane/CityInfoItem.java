/*
 * City identity as name, reading and code strings.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 都市情報アイテム.
 */
public class CityInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 都市名.
     */
    public String name;

    /**
     * 都市名の読み.
     */
    public String ruby;

    /**
     * 都市名のコード.
     */
    public String code;
}
