/*
 * Two-valued route direction, going or returning, with opposite swapping them.
 */
package com.sysazo.ui.fragment.contents.daily;

/**
 * デイリーのルートの向き(行き/帰り).
 */
public enum Direction {
    GOING,
    RETURNING;

    /**
     * 逆向きを返します.
     */
    public Direction opposite() {
        return this == GOING ? RETURNING : GOING;
    }

    public boolean isGoing() {
        return this == GOING;
    }
}
