/*
 * Serializable grouping of three item stores, free, pay and recommend, each null until assigned.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;

/**
 * 全てのアイテム用データ.
 */
public class DressAllItemsModel implements Serializable {
    public DressItemListStoreModel free = null;
    public DressItemListStoreModel pay = null;
    public DressItemListStoreModel recommend = null;
}
