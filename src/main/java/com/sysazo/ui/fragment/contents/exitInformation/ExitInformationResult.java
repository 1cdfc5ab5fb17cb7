/*
 * Wraps the parsed exit items in its own ArrayList copy, so later changes to the caller's list do
 * not reach it. getItems hands out that internal list itself.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 出口案内の検索結果.
 */
public class ExitInformationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<ExitInformationItem> items;

    public ExitInformationResult(List<ExitInformationItem> items) {
        this.items = new ArrayList<ExitInformationItem>(items);
    }

    public List<ExitInformationItem> getItems() {
        return items;
    }
}
