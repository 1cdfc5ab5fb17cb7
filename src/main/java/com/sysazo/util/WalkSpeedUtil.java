/*
 * Turns a walk-speed setting into its URL parameter by returning its getValue result.
 */
package com.sysazo.util;

/**
 * 歩く速さのURLパラメータ.
 */
public final class WalkSpeedUtil {

    private WalkSpeedUtil() {
    }

    /**
     * @return 地図・経路URLに渡す歩く速さ(設定値)
     */
    public static String toSpeedParam(LocalSettings.WalkSpeedType speed) {
        return speed.getValue();
    }
}
