/*
 * Serializable record of one dress item: its text fields start null, capture URLs start as an
 * empty list, and its flags start false.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 着せかえアイテムデータ。
 */
public class DressItemModel implements Serializable {

    public String productId = null;
    public String purchaseImageUrl = null;
    public String manageImageUrl = null;
    public String pickUpImageUrl = null;
    public String resourceUrl = null;
    public String name = null;
    public String providerName = null;
    public String copyright = null;
    /**
     * Unlike the other text fields, price has no explicit initializer, though as a reference field
     * it is still null until set.
     */
    public String price;
    public String expirationDate = null;
    public String version = null;
    public String description = null;
    public List<String> captureUrls = new ArrayList<>();

    public boolean isFree = false;
    public boolean isNew = false;
    public int fileSize = -1;
    public boolean isPurchased = false;

}
