/*
 * Holds fixed symbol strings for display text; get returns a constant's text, and the private
 * field is read only through it.
 */
package com.sysazo.util;

/**
 * 表示に使う記号文字.
 */
public final class UnicodeSymbols {

    /**
     * 記号.
     */
    public enum Symbol {
        /** 右を指す手 */
        UNICODE_TAP_RIGHT("\uD83D\uDC49"),
        /** 虫眼鏡 */
        UNICODE_MUSHIMEGANE("\uD83D\uDD0D");

        private final String text;

        Symbol(String text) {
            this.text = text;
        }
    }

    private UnicodeSymbols() {
    }

    public static String get(Symbol symbol) {
        return symbol.text;
    }
}
