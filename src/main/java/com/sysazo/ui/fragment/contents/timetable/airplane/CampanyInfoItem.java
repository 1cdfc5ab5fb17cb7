/*
 * Airline company identity as name, reading and code strings.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 飛行機会社情報アイテム.
 */
public class CampanyInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 会社名.
     */
    public String name;

    /**
     * 会社名の読み.
     */
    public String ruby;

    /**
     * 会社名のコード.
     */
    public String code;
}
