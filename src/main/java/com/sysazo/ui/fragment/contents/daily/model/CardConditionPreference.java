/*
 * Pairs a card type with its display condition, stored as a JSON string. The condition can then be
 * saved and later rebuilt as the concrete condition class that the card type names.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.util.JsonHelper;
import com.sysazo.ui.fragment.contents.daily.card.CardType;

import java.io.Serializable;

public class CardConditionPreference implements Serializable {

    public CardType cardType;

    public String conditionJson;

    /**
     * コンストラクタ.
     *
     * @param cardType      カードタイプ
     * @param conditionJson 表示条件jsonString
     */
    public CardConditionPreference(CardType cardType, String conditionJson) {
        this.cardType = cardType;
        this.conditionJson = conditionJson;
    }

    /**
     * Jsonを指定の型に変換する.
     *
     * @return 変換されたカード表示条件
     */
    public ICardCondition toICardCondition() {
        // The target class comes from cardType, so the JSON must have been written from that
        // type's condition class.
        return JsonHelper.fromJson(conditionJson, cardType.conditionClass);
    }

}
