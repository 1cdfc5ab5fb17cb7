/*
 * Common type of the card display conditions. Each one reports the CardType it belongs to.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.daily.card.CardType;

/**
 * 各カードの表示条件インターフェース.
 */
public interface ICardCondition {

    CardType getType();

}
