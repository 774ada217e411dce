// Stand-in for Volley's Request: one HTTP exchange over java.net.HttpURLConnection, its result handed to the listeners.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Request {
    private final String url;
    private final boolean post;
    private final Response.Listener<?> listener;
    private final Response.ErrorListener errorListener;

    protected Request(boolean post, String url, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        this.post = post;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The headers sent with a GET. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley sends these headers with every request; here only a GET sends them.
        return new HashMap<>();
    }

    /** The form parameters sent with a POST. */
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default returns null, which sends no body; here an empty map makes a POST send
        // an empty form.
        return new HashMap<>();
    }

    /** Turns the response body into what the listener gets. */
    protected abstract Object parse(String body) throws Exception;

    /** Runs the exchange on the calling (background) thread and posts the outcome to the main looper. */
    public void run() {
        Object result = null;
        VolleyError error = null;
        try {
            result = perform();
        } catch (VolleyError e) {
            error = e;
        } catch (Exception e) {
            error = new VolleyError(e);
        }
        final Object r = result;
        final VolleyError err = error;
        new Handler(Looper.getMainLooper()).post(() -> deliver(r, err));
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, VolleyError error) {
        if (error == null) {
            if (listener != null) ((Response.Listener<Object>) listener).onResponse(result);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    private Object perform() throws Exception {
        // A POST takes only the parameters and a GET only the headers, unlike Volley, which sends
        // the headers with any method.
        Map<String, String> values = post ? getParams() : getHeaders();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // The timeouts are fixed and a failure is never retried, unlike Volley's default retry
        // policy.
        con.setConnectTimeout(2500);
        con.setReadTimeout(10000);
        try {
            if (post) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : values.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // A null value goes out empty.
                    String v = e.getValue() == null ? "" : e.getValue();
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v, "UTF-8"));
                }
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body);
                }
            } else {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    con.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = con.getResponseCode();
            if (code >= 400) throw new VolleyError("HTTP " + code + " from " + url);
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return parse(buf.toString(StandardCharsets.UTF_8));
            }
        } finally {
            con.disconnect();
        }
    }
}
