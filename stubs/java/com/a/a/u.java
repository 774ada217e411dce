// Stand-in for Volley's VolleyError: why a request failed (no connection, HTTP error status, unreadable body).
package com.a.a;

public class u extends Exception {
    public u(String message) {
        super(message);
    }

    public u(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
