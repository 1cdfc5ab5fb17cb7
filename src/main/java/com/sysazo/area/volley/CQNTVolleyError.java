package com.sysazo.area.volley;

import com.android.volley.VolleyError;

/**
 * The Volley error of a CQ request.
 */
public class CQNTVolleyError extends VolleyError {

    public CQNTVolleyError(VolleyError cause) {
        super(cause);
    }
}
