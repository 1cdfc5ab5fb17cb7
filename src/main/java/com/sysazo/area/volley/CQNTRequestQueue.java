package com.sysazo.area.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The Volley queue that sends the CQ requests.
 */
public class CQNTRequestQueue {

    private final RequestQueue mQueue;

    public CQNTRequestQueue(RequestQueue queue) {
        mQueue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        return mQueue.add(request);
    }
}
