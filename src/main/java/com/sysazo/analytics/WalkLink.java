/*
 * Non-instantiable holder for the kinds of destination a walking link opens.
 */
package com.sysazo.analytics;

/**
 * 乗換結果の徒歩リンク.
 */
public final class WalkLink {

    private WalkLink() {
    }

    /**
     * 徒歩リンクの種類 (リンク先).
     */
    public enum WalkLinkType {
        NAVIWALK,
        SYSAZO
    }
}
