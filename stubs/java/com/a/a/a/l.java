// Stand-in for Volley's POST request: c() gives the form parameters; the response is an org.json JSONObject when the body is a JSON object, else the String.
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
                return new org.json.JSONObject(body);
            } catch (org.json.JSONException e) {
                // not JSON after all: the text itself
            }
        }
        return body;
    }
}
