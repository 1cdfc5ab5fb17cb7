// Stand-in for the docomo Sugotoku sign-in library's task that asks the carrier for the browser
// sign-in URL, which no registry serves. Like every carrier sign-in stand-in it refuses: once
// started it reports onStarted, then onUrlFailed, on the main thread, and reaches no host.
package com.sysazo.lib.sugotoku.request;

import android.os.Handler;
import android.os.Looper;

public class BrowserAuthTask {

    public interface Callback {
        void onStarted();

        void onUrlReceived(String url);

        void onUrlError(String detailCode);

        void onUrlFailed();

        void onCancelled();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean cancelled;

    public BrowserAuthTask(String url, String contentId, String csAppId) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || callback == null) {
                    return;
                }
                callback.onStarted();
                callback.onUrlFailed();
            }
        });
    }

    /**
     * Drops a result not yet delivered. The caller reports the cancellation itself.
     */
    public void cancel() {
        cancelled = true;
    }
}
