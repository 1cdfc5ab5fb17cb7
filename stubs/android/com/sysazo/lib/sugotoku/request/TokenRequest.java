// Stand-in for the docomo Sugotoku sign-in library's Volley request that exchanges the one-time
// token for a member token, which no registry serves. Like every carrier sign-in stand-in it
// refuses: the request fails with AuthFailureError before any connection is opened (Volley asks
// for the headers first), so the error listener hears it and no host is reached.
package com.sysazo.lib.sugotoku.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

public class TokenRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;

    public TokenRequest(String url, String onetimeToken, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        throw new AuthFailureError("carrier sign-in is not available");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return Response.error(new AuthFailureError("carrier sign-in is not available"));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
