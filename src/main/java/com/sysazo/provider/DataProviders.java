/*
 * Runs a data read on an AsyncTask and hands the result to a DatabaseListener on the main thread.
 * A subclass supplies load(), which runs on the worker thread, while startLoading and
 * cancelLoading manage one task per loader.
 */
package com.sysazo.provider;

import android.content.Context;
import android.os.AsyncTask;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;

/**
 * 保存データを別スレッドで読み、結果を DatabaseListener.onDataLoaded でメインスレッドに返すローダー.
 */
public final class DataProviders {

    /**
     * 1回分の読み込み. startLoading で読み始め、読めなければ結果はnull.
     */
    public abstract static class DataLoader {

        protected final Context context;
        private final DatabaseEvents.DatabaseListener listener;
        private AsyncTask<Void, Void, Object> task;

        protected DataLoader(Context context, DatabaseEvents.DatabaseListener listener) {
            // Keeps the application context where one exists, so a running task does not hold an
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.listener = listener;
        }

        /**
         * 別スレッドで読む. 読み込み中なら何もしない.
         */
        public void startLoading() {
            // A pending or running task is left alone, so repeated calls start only one load; once
            // it finishes or is cancelled, a new task is built because an AsyncTask can run only
            // once.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            task = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        return load();
                    } catch (RuntimeException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the main thread, and not after cancel(true), since AsyncTask then
                    // calls onCancelled instead.
                    listener.onDataLoaded(result);
                }
            };
            // AsyncTask requires execute to be called from the main thread.
            task.execute();
        }

        /**
         * 読み込みをやめる. 結果は返さない.
         */
        public void cancelLoading() {
            if (task != null) {
                task.cancel(true);
                task = null;
            }
        }

        /**
         * 別スレッドで呼ばれる.
         *
         * @return 読んだデータ
         */
        protected abstract Object load();
    }

    private DataProviders() {
    }

    /**
     * @return 時刻表ブックマーク(新しい順の ArrayList&lt;Bookmark&gt;)を読むローダー
     */
    public static DataLoader createTimetableBookmarkLoader(Context context, DatabaseEvents.DatabaseListener listener) {
        return new DataLoader(context, listener) {
            @Override
            protected Object load() {
                return BookmarkStore.load(context, BookmarkCategory.TIMETABLE_BOOKMARK);
            }
        };
    }
}
