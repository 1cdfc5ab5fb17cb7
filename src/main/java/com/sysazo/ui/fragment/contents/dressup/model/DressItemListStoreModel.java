/*
 * Serializable store entry pairing a pick-up flag, false by default, with an initially empty item
 * list.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 着せかえアイテムリスト用ストアデータ.
 */
public class DressItemListStoreModel implements Serializable {
    public boolean pickUp = false;
    public List<DressItemModel> list = new ArrayList<>();
}
