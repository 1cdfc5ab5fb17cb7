/*
 * One code-share entry: the marketing company, its flight number and the aircraft type.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * コードシェア情報.
 */
public class CodeSharesInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 飛行機会社情報.
     */
    public CampanyInfoItem company;

    /**
     * 便名.
     */
    public String no;

    /**
     * 飛行機の型番.
     */
    public TypeInfoItem type;
}
