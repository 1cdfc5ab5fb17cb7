/*
 * Serializable root object whose items container starts non-null, ready to be filled.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;

/**
 * ルート用データ.
 */
public class DressAllItemListModel implements Serializable {
    public DressAllItemsModel items = new DressAllItemsModel();
}
