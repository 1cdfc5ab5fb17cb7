/*
 * Display condition of a my-route card. It holds one MyRouteItem, returns it unchanged and reports
 * MY_ROUTE as its card type.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;

import java.io.Serializable;

public class MyRouteCardCondition implements ICardCondition, Serializable {

    private MyRouteItem myRouteItem;

    public MyRouteCardCondition(MyRouteItem myRouteItem) {
        this.myRouteItem = myRouteItem;
    }

    public MyRouteItem getMyRouteItem() {
        return myRouteItem;
    }

    @Override
    public CardType getType() {
        return CardType.MY_ROUTE;
    }

}
