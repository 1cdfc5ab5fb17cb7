/*
 * The base of the CQ requests. It decodes the answer body with the charset of its Content-Type and
 * passes the text, or a wrapped error, to the listeners together with the sample set through
 * setQualityData. Subclasses choose the method and the body, and they fill in the sample from
 * their own overrides.
 */
package com.sysazo.area.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sysazo.area.data.CQNTData;
import com.sysazo.area.volley.CQNTResponse;
import com.sysazo.area.volley.CQNTVolleyError;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is read as text and handed to the listeners with its sample.
 */
public abstract class CQNTStringRequest extends Request<String> {

    private final CQNTResponse.SuccessListener<String> mListener;
    private final CQNTResponse.ErrorListener mErrorListener;
    /**
     * The sample is set by the caller, filled in by subclasses through getQualityData, and handed
     * to both listeners. It may be null.
     */
    private CQNTData mQualityData;

    protected CQNTStringRequest(int method, String url, CQNTResponse.SuccessListener<String> listener,
            CQNTResponse.ErrorListener errorListener) {
        // Volley's own error listener is given as null, so errors reach the caller only through
        // the deliverError override below.
        super(method, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public void setQualityData(CQNTData data) {
        mQualityData = data;
    }

    public CQNTData getQualityData() {
        return mQualityData;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // When the Content-Type names no charset, HttpHeaderParser falls back to ISO-8859-1.
            // An unknown charset name drops to the platform default instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response, mQualityData);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            // The Volley error is wrapped as the cause of a CQNTVolleyError, so the listener can
            // still reach the original type, such as TimeoutError, through getCause().
            mErrorListener.onErrorResponse(new CQNTVolleyError(error), mQualityData);
        }
    }
}
