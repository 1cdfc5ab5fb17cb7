/*
 * Holds only the listener interface for a finished database load, and the private constructor
 * keeps the class from being created.
 */
package com.sysazo.commons.database;

/**
 * データベース読み込みのイベント定義.
 */
public final class DatabaseEvents {

    private DatabaseEvents() {
    }

    /**
     * データ読み込み完了を受け取るリスナ.
     */
    public interface DatabaseListener {
        /**
         * データ読み込み完了時に呼び出される.
         *
         * @param result 読み込み結果. 読み込めなかった場合はnull
         */
        void onDataLoaded(Object result);
    }
}
