/*
 * A DailyCard of type ADD_CARD_BUTTON, built with null as its second argument.
 */
package com.sysazo.ui.fragment.contents.daily.card;

/**
 * カード追加ボタンのカード.
 */
public class PlaceholderCard extends DailyCard {

    public PlaceholderCard() {
        super(CardType.ADD_CARD_BUTTON, null);
    }
}
