// Stand-in for Volley's JsonArrayRequest: a GET whose c() gives the headers; the response is an org.json JSONArray.
package com.a.a.a;

import com.a.a.n;
import com.a.a.p;

public class k extends n {
    public k(String url, p.b_2<?> listener, p.a_2 errorListener) {
        super(false, url, listener, errorListener);
    }

    @Override
    protected Object parse(String body) throws Exception {
        return new org.json.JSONArray(body);
    }
}
