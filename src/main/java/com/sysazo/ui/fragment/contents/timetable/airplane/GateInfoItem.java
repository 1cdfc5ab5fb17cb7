/*
 * Serializable holder of two public string fields, name and status, with no behavior of its own.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class GateInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String status;
}
