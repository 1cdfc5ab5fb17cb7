/*
 * Serializable list of BeforeAfterItem, one per parsed route, in the same order as the route list.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import java.util.List;

/**
 * 経路ごとの前後列車の有無（経路の順）.
 */
public class BeforeAfterList extends ValueList<BeforeAfterItem> {

    private static final long serialVersionUID = 1L;

    public BeforeAfterList(List<BeforeAfterItem> items) {
        super(items);
    }
}
