/*
 * A Volley POST that sends the byte array it was given as application/octet-stream, with no
 * request headers. The answer is read as text and delivered by CQNTStringRequest.
 */
package com.sysazo.area.volley.toolbox;

import com.sysazo.area.volley.CQNTResponse;

import java.util.Collections;
import java.util.Map;

/**
 * POSTs the packed samples as they are.
 */
public class CQNTCommitRequest extends CQNTStringRequest {

    /**
     * The array is kept without a copy, so changing it after construction changes the body that is
     * sent.
     */
    private final byte[] mBody;

    public CQNTCommitRequest(String url, byte[] body, CQNTResponse.SuccessListener<String> listener,
            CQNTResponse.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mBody = body;
    }

    @Override
    public Map<String, String> getHeaders() {
        // An empty map means that no request headers are added.
        return Collections.emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() {
        return mBody;
    }
}
