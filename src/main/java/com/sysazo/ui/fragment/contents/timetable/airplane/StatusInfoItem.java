/*
 * Serializable flight status record: a code and name plus nested detail and cause records, also
 * Serializable, so all of it serializes together.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class StatusInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** ステータスコード. */
    public String code;
    
    /** 名称. */
    public String name;
    
    /** ステータス詳細情報. */
    public StatusDetailInfoItem detail;
    
    /** ステータス原因情報. */
    public StatusCauseInfoItem cause;
}
