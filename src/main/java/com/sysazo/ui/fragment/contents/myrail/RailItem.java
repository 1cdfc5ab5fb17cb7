/*
 * An immutable, serializable pair of rail ID and rail name, set once in the constructor and read
 * back through getters.
 */
package com.sysazo.ui.fragment.contents.myrail;

import java.io.Serializable;

/**
 * 運行情報TOPに表示中のMy路線1件。
 */
public class RailItem implements Serializable {

    private final String railId;
    private final String railName;

    public RailItem(String railId, String railName) {
        this.railId = railId;
        this.railName = railName;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }
}
