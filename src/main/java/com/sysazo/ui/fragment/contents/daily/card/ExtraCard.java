/*
 * Member registration card: MEMBER_REGISTRATION type with a null condition.
 */
package com.sysazo.ui.fragment.contents.daily.card;

/**
 * 会員登録を促すカード.
 */
public class ExtraCard extends DailyCard {

    public ExtraCard() {
        super(CardType.MEMBER_REGISTRATION, null);
    }
}
