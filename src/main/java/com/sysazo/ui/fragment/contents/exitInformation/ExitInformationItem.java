/*
 * Immutable value for one exit-information row. ExitInformationParser fills both fields from JSON,
 * where a missing key leaves the field null, and ExitInformationAdapter shows them as given.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import java.io.Serializable;

/**
 * 出口案内1件（出口名と、降りるのに便利な車両の位置）.
 */
public class ExitInformationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String exitName;

    private final String carPosition;

    public ExitInformationItem(String exitName, String carPosition) {
        this.exitName = exitName;
        this.carPosition = carPosition;
    }

    public String getExitName() {
        return exitName;
    }

    public String getCarPosition() {
        return carPosition;
    }
}
