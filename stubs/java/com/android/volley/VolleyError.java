// Stand-in for Volley's VolleyError: why a request failed (no connection, HTTP error status, unreadable body).
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
