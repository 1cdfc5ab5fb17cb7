package com.sysazo.commons.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ワーカースレッドで処理を行い, 結果をメインスレッドで通知するタスク.<br>
 * onTaskProgress is posted to the main looper when the task starts, doInBackground runs on its own
 * thread, and onTaskResult is posted to the main looper unless the task was cancelled or the
 * listener can no longer continue.
 *
 * @param <T> 処理結果の型
 */
public class BackgroundTask<T> {

    /**
     * タスクの処理と通知を受けるリスナー.
     */
    public interface TaskListener {
        /**
         * @return 結果を受け取れる状態か
         */
        boolean canContinue();

        /**
         * ワーカースレッドで呼ばれる.
         *
         * @param taskID タスクID
         * @return 処理結果
         */
        Object doInBackground(int taskID);

        /**
         * 処理開始時にメインスレッドで呼ばれる.
         */
        void onTaskProgress(int taskID);

        /**
         * 処理結果とともにメインスレッドで呼ばれる.
         */
        void onTaskResult(int taskID, Object result);
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final TaskListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int taskId = NEXT_ID.getAndIncrement();
    private volatile boolean cancelled;
    private Thread worker;

    public BackgroundTask(Context context, TaskListener listener) {
        this.listener = listener;
    }

    /**
     * 処理を開始する(1回だけ).
     *
     * @return タスクID
     */
    public synchronized int exec() {
        if (worker != null) {
            return taskId;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onTaskProgress(taskId);
                }
            }
        });
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = listener.doInBackground(taskId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && listener.canContinue()) {
                            listener.onTaskResult(taskId, result);
                        }
                    }
                });
            }
        }, "BackgroundTask-" + taskId);
        worker.start();
        return taskId;
    }

    /**
     * 結果の通知を取りやめる.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
