package com.sysazo.area.volley;

import com.sysazo.area.data.CQNTData;

/**
 * Listeners of the CQ requests; each also gets the sample the request was sent for (null when
 * none was set).
 */
public class CQNTResponse {

    private CQNTResponse() {
    }

    public interface SuccessListener<T> {
        void onResponse(T response, CQNTData data);
    }

    public interface ErrorListener {
        void onErrorResponse(CQNTVolleyError error, CQNTData data);
    }
}
