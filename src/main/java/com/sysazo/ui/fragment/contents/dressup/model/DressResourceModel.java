/*
 * Serializable theme record whose fields are all plain strings, colors and an expiry date
 * included, each null until set.
 */
package com.sysazo.ui.fragment.contents.dressup.model;

import java.io.Serializable;

/**
 * 着せかえテーマデータ.
 */
public class DressResourceModel implements Serializable {
    public String version;
    public String colorPrimary;
    public String colorPrimaryDark;
    public String colorSecondary;
    public String colorThirdary;
    public String windowBackgroundColor;
    public String expireDate;
    public String headerTheme;
}
