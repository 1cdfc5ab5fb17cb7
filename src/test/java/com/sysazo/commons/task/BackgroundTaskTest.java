/*
 * Checks that BackgroundTask runs its listener's doInBackground on a worker thread and then
 * reports progress and the result on the main looper. It also checks that cancel() before delivery
 * suppresses both callbacks, while canContinue() returning false suppresses only the result.
 * Listener records the events and the threads they ran on. runTask starts the task, waits for the
 * worker to end, optionally cancels, then drains the main looper so the queued callbacks run.
 */
package com.sysazo.commons.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Listener counts down the latch once doInBackground runs, so runTask knows the worker has
     * started and workerThread is set.
     */
    private static class Listener implements BackgroundTask.TaskListener {
        final CountDownLatch worked = new CountDownLatch(1);
        final List<String> events = new ArrayList<>();
        /**
         * workerThread is volatile because the worker writes it and the test thread reads it after
         * the latch opens.
         */
        volatile Thread workerThread;
        Thread resultThread;
        boolean canContinue = true;

        @Override
        public boolean canContinue() {
            return canContinue;
        }

        @Override
        public Object doInBackground(int taskID) {
            workerThread = Thread.currentThread();
            worked.countDown();
            return "done";
        }

        @Override
        public void onTaskProgress(int taskID) {
            events.add("progress");
        }

        @Override
        public void onTaskResult(int taskID, Object result) {
            resultThread = Thread.currentThread();
            events.add("result:" + result);
        }
    }

    private static void runTask(BackgroundTask<String> task, Listener listener, boolean cancelFirst)
            throws InterruptedException {
        task.exec();
        // The test fails rather than hangs if doInBackground does not run within five seconds.
        assertTrue(listener.worked.await(5, TimeUnit.SECONDS));
        // The worker posts its result right after doInBackground returns.
        listener.workerThread.join(5000);
        if (cancelFirst) {
            // The cancel happens after the worker has posted but before the looper runs, so it has
            // to drop messages that are already queued.
            task.cancel();
        }
        // Posted messages stay queued until idle() runs them here on the test thread, which is the
        // main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsOffMainThreadAndDeliversOnMainLooperUnlessCancelledOrStopped() throws Exception {
        Listener listener = new Listener();
        runTask(new BackgroundTask<String>(RuntimeEnvironment.getApplication(), listener), listener, false);
        assertNotSame(Looper.getMainLooper().getThread(), listener.workerThread);
        assertSame(Looper.getMainLooper().getThread(), listener.resultThread);
        // Exactly two events, with progress ahead of the result.
        assertEquals(2, listener.events.size());
        assertEquals("progress", listener.events.get(0));
        assertEquals("result:done", listener.events.get(1));

        Listener cancelled = new Listener();
        runTask(new BackgroundTask<String>(RuntimeEnvironment.getApplication(), cancelled), cancelled, true);
        // A cancel between the post and the looper run leaves no callbacks at all.
        assertTrue(cancelled.events.isEmpty());

        Listener stopped = new Listener();
        // With canContinue false, progress is still reported but the result is dropped, leaving
        // one event.
        stopped.canContinue = false;
        runTask(new BackgroundTask<String>(RuntimeEnvironment.getApplication(), stopped), stopped, false);
        assertEquals(1, stopped.events.size());
        assertEquals("progress", stopped.events.get(0));
    }
}
