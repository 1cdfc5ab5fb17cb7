/*
 * Lists the two destinations for sharing the route screenshot image: LINE, and any other app.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

/**
 * 経路の画像（スクリーンショット）の共有先.
 */
public enum ShareTarget {
    LINE,
    OTHER
}
