/*
 * Lets each card condition report the card type it belongs to.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

public interface PICardCondition {
    public PCardType getType();
}
