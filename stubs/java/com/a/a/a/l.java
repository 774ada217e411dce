// Stand-in for Volley's POST request: c() gives the form parameters; the response is an org.a.c_2 when the body is a JSON object, else the String.
package com.a.a.a;

import com.a.a.n;
import com.a.a.p;

public class l extends n {
    public l(String url, p.b_2<?> listener, p.a_2 errorListener) {
        super(true, url, listener, errorListener);
    }

    @Override
    protected Object parse(String body) {
        if (body.trim().startsWith("{")) {
            try {
                return new org.a.c_2(body);
            } catch (org.a.b_2 e) {
                // not JSON after all: the text itself
            }
        }
        return body;
    }
}
