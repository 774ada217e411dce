// Stand-in for Volley's JsonArrayRequest: a GET whose getHeaders() gives the headers; the response is an org.json JSONArray.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

public class JsonArrayRequest extends Request {
    public JsonArrayRequest(String url, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        super(false, url, listener, errorListener);
    }

    @Override
    protected Object parse(String body) throws Exception {
        return new org.json.JSONArray(body);
    }
}
