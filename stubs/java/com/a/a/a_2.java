// Stand-in for Volley's AuthFailureError: what a request's c() may throw while giving its key/values.
package com.a.a;

public class a_2 extends u {
    public a_2(String message) {
        super(message);
    }
}
