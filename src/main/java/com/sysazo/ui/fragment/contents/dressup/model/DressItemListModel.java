/*
 * Serializable wrapper around a list of dress items that starts empty rather than null.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 着せかえアイテムリストデータ。
 */
public class DressItemListModel implements Serializable {

    public List<DressItemModel> items = new ArrayList<>();

}
