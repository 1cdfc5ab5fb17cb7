/*
 * Wraps one saved my-route item as a card condition whose getType always answers MY_ROUTE. The
 * item is set once and returned as given.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import java.io.Serializable;

public class PMyRouteCardCondition implements PICardCondition, Serializable {
    private PMyRouteItem myRouteItem;

    public PMyRouteCardCondition(PMyRouteItem myRouteItem) {
        this.myRouteItem = myRouteItem;
    }

    public PMyRouteItem getMyRouteItem() {
        return myRouteItem;
    }

    @Override
    public PCardType getType() {
        return PCardType.MY_ROUTE;
    }

}
