package com.sysazo.area.io;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.ExecutorDelivery;
import com.sysazo.area.volley.CQNTRequestQueue;

import java.util.concurrent.Executors;

/**
 * Holds the one queue of the CQ requests. Its responses are delivered on a worker thread, not the
 * main thread, so a caller on the main thread may wait for them (CQNTCheckRequest.await).
 */
public class CQNTVolleyRequestHolder {

    private static CQNTRequestQueue sQueue;

    private CQNTVolleyRequestHolder() {
    }

    public static synchronized CQNTRequestQueue newRequestQueue(Context context) {
        if (sQueue == null) {
            RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 2,
                    new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            queue.start();
            sQueue = new CQNTRequestQueue(queue);
        }
        return sQueue;
    }
}
