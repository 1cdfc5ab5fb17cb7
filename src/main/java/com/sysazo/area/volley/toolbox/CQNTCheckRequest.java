/*
 * A Volley GET that fills in the CQNTData attached through setQualityData while the exchange runs.
 * Volley calls addMarker at each stage, and the "add-to-queue" and "network-http-complete" tags
 * stamp the start time and the connect time. parseNetworkResponse keeps the HTTP status.
 * deliverResponse and deliverError stamp the end time and set the status and the error kind, then
 * call the listeners and release the latch that await() waits on. The sample must be set before
 * the request is queued, or its start time is missed; without a sample only the listeners and the
 * latch run.
 */
package com.sysazo.area.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sysazo.area.data.CQNTData;
import com.sysazo.area.util.CQNTUtils;
import com.sysazo.area.volley.CQNTResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GETs the check URL and records in its sample how the exchange went: times (System.nanoTime)
 * when queued, when the HTTP answer was in and when it was delivered, the HTTP status and the
 * error kind.
 */
public class CQNTCheckRequest extends CQNTStringRequest {

    /** Longest wait of await(), past the default retry policy's two tries. */
    private static final long AWAIT_TIMEOUT_MS = 10000L;

    /**
     * The latch starts at 1 and is released by whichever of deliverResponse or deliverError runs.
     * Each does so in a finally block, so await() returns even when a listener throws.
     */
    private final CountDownLatch mDelivered = new CountDownLatch(1);

    public CQNTCheckRequest(String url, CQNTResponse.SuccessListener<String> listener,
            CQNTResponse.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        CQNTData data = getQualityData();
        if (data == null) {
            return;
        }
        if ("add-to-queue".equals(tag)) {
            data.comStartTime = System.nanoTime();
        } else if ("network-http-complete".equals(tag)) {
            data.comConnectTime = System.nanoTime();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This runs on a network thread before delivery, and it records the status only of answers
        // that reach parsing.
        if (getQualityData() != null) {
            getQualityData().comStatusCode = response.statusCode;
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        CQNTData data = getQualityData();
        if (data != null) {
            // The end time, the status and the error kind are set before the listeners are called,
            // so a listener already sees the finished sample.
            data.comEndTime = System.nanoTime();
            data.comStatus = CQNTUtils.ComStatusyType.SUCCESS.type;
            data.comErrorType = CQNTUtils.ComErrorType.NONE.type;
        }
        try {
            super.deliverResponse(response);
        } finally {
            mDelivered.countDown();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        CQNTData data = getQualityData();
        if (data != null) {
            data.comEndTime = System.nanoTime();
            data.comStatus = CQNTUtils.ComStatusyType.FAILURE.type;
            data.comErrorType = getErrorType(error).type;
            // An error that carries an HTTP answer, such as a ServerError with 500, stores that
            // status. An error without one leaves comStatusCode as it was.
            if (error.networkResponse != null) {
                data.comStatusCode = error.networkResponse.statusCode;
            }
        }
        try {
            super.deliverError(error);
        } finally {
            mDelivered.countDown();
        }
    }

    /**
     * In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
     * NetworkError, or a missing connection would be reported as NETWORK.
     */
    private static CQNTUtils.ComErrorType getErrorType(VolleyError error) {
        if (error instanceof TimeoutError) {
            return CQNTUtils.ComErrorType.TIMEOUT;
        } else if (error instanceof NoConnectionError) {
            return CQNTUtils.ComErrorType.NO_CONNECTION;
        } else if (error instanceof AuthFailureError) {
            return CQNTUtils.ComErrorType.AUTH_FAILURE;
        } else if (error instanceof ServerError) {
            return CQNTUtils.ComErrorType.SERVER;
        } else if (error instanceof ParseError) {
            return CQNTUtils.ComErrorType.PARSE;
        } else if (error instanceof NetworkError) {
            return CQNTUtils.ComErrorType.NETWORK;
        }
        return CQNTUtils.ComErrorType.OTHER;
    }

    /**
     * Blocks until the answer or the error has been delivered to the listeners, at most
     * AWAIT_TIMEOUT_MS.
     */
    public void await() {
        // The await's boolean result is ignored, so after 10 s the caller goes on with no sign
        // that nothing was delivered. An interrupt ends the wait early and sets the thread's
        // interrupt flag again.
        try {
            mDelivered.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
