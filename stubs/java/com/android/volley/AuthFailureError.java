// Stand-in for Volley's AuthFailureError: what a request's getHeaders() or getParams() may throw while giving its key/values.
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
