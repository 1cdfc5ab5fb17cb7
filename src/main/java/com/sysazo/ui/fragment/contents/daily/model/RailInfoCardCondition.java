/*
 * Display condition of a rail information card. It holds a list of RailInfoLinkValue entries and
 * reports RAIL_INFO as its card type, and the list is stored and returned as the same instance.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;

import java.io.Serializable;
import java.util.List;

public class RailInfoCardCondition implements ICardCondition, Serializable {

    private List<RailInfoLinkValue> railInfoLinkValueList;

    public RailInfoCardCondition(List<RailInfoLinkValue> railInfoLinkValueList) {
        this.railInfoLinkValueList = railInfoLinkValueList;
    }

    public List<RailInfoLinkValue> getRailInfoLinkValueList() {
        return railInfoLinkValueList;
    }

    @Override
    public CardType getType() {
        return CardType.RAIL_INFO;
    }

}
