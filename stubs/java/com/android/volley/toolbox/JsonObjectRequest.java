// Stand-in for Volley's JsonObjectRequest, here a POST: getParams() gives the form parameters; the response is an org.json JSONObject when the body is a JSON object, else the String.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

public class JsonObjectRequest extends Request {
    public JsonObjectRequest(String url, Response.Listener<?> listener, Response.ErrorListener errorListener) {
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
