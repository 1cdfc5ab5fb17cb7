/*
 * One daily top card, holding a type and an optional condition fixed at construction; the public
 * constructor takes the type from the condition, the protected one allows a null condition.
 */
package com.sysazo.ui.fragment.contents.daily.card;

import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;

/**
 * デイリーTOPに並ぶカード1枚. 表示条件を持つカードと、条件のないボタンカードがある.
 */
public class DailyCard {

    private final CardType mType;

    private final ICardCondition mCondition;

    public DailyCard(ICardCondition condition) {
        this(condition.getType(), condition);
    }

    protected DailyCard(CardType type, ICardCondition condition) {
        mType = type;
        mCondition = condition;
    }

    public CardType getType() {
        return mType;
    }

    /** ボタンカードでは null. */
    public ICardCondition getCondition() {
        return mCondition;
    }
}
