/*
 * Loads all fare memos on a BackgroundTask and passes the result to a DatabaseListener through
 * onTaskResult, or null if the read throws a RuntimeException.
 */
package com.sysazo.provider;

import android.content.Context;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.commons.task.BackgroundTask;
import com.sysazo.ui.fragment.contents.farememo.FareMemoDatabase;

/**
 * 料金メモ一覧をワーカースレッドで読み込み, メインスレッドでリスナに渡す.
 */
public class ListLoader implements BackgroundTask.TaskListener {

    private final Context context;
    private final DatabaseEvents.DatabaseListener listener;

    private ListLoader(Context context, DatabaseEvents.DatabaseListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static ListLoader create(Context context, DatabaseEvents.DatabaseListener listener) {
        return new ListLoader(context, listener);
    }

    /**
     * 読み込みを開始する. 結果は新しい順のArrayList&lt;FareMemo&gt;, 読み込めなかった場合はnull.
     */
    public void startLoading() {
        // Each call creates a new task, with no check for a load that is already in progress.
        new BackgroundTask<Object>(context, this).exec();
    }

    @Override
    public boolean canContinue() {
        return true;
    }

    @Override
    public Object doInBackground(int taskID) {
        // A new database object is opened for each load and closed in finally, whether loadAll
        // returns or throws.
        FareMemoDatabase database = new FareMemoDatabase(context);
        try {
            return database.loadAll();
        } catch (RuntimeException e) {
            return null;
        } finally {
            database.close();
        }
    }

    @Override
    public void onTaskProgress(int taskID) {
    }

    @Override
    public void onTaskResult(int taskID, Object result) {
        // Passes the result through unchanged, including null from a failed read.
        listener.onDataLoaded(result);
    }
}
