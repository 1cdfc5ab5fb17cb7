/*
 * Saves a card condition as its type plus JSON text; toICardCondition rebuilds the typed condition
 * from that pair.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

public class PCardConditionPreference implements Serializable {
    public PCardType cardType;
    public String conditionJson;

    public PCardConditionPreference(PCardType cardType, String conditionJson) {
        this.cardType = cardType;
        this.conditionJson = conditionJson;
    }

    public PICardCondition toICardCondition() {
        // Needs a cardType whose conditionClass is set; the two button types carry null there.
        return JsonHelper.fromJson(conditionJson, cardType.conditionClass);
    }
}
