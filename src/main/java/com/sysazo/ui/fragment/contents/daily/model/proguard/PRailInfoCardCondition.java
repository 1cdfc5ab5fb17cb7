/*
 * Wraps a list of rail info link values as a card condition reporting RAIL_INFO. The list is
 * stored and returned as given, with no copy, so changes the caller makes show here.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import java.io.Serializable;
import java.util.List;

public class PRailInfoCardCondition implements PICardCondition, Serializable {

    private List<PRailInfoLinkValue> railInfoLinkValueList;
    
    public PRailInfoCardCondition(List<PRailInfoLinkValue> railInfoLinkValueList) {
        this.railInfoLinkValueList = railInfoLinkValueList;
    }

    public List<PRailInfoLinkValue> getRailInfoLinkValueList() {
        return railInfoLinkValueList;
    }

    @Override
    public PCardType getType() {
        return PCardType.RAIL_INFO;
    }
    
}
