/*
 * Immutable flags for one route telling whether a search for the previous train and for the next
 * train is offered; ResultParser sets both to false when the route has no beforeAfter object.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import java.io.Serializable;

/**
 * 経路1件について、1本前・1本後の列車で検索できるか.
 */
public class BeforeAfterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean before;

    private final boolean after;

    public BeforeAfterItem(boolean before, boolean after) {
        this.before = before;
        this.after = after;
    }

    public boolean hasBefore() {
        return before;
    }

    public boolean hasAfter() {
        return after;
    }
}
