/*
 * Lazily builds one Volley request queue on the first getInstance call and hands every added
 * request to it, so all callers share that queue.
 */
package com.sysazo.net.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue queue;

    private RequestManager(Context context) {
        // The queue keeps the application context, not the caller's context.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so concurrent first calls build one queue; later calls ignore their context.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
