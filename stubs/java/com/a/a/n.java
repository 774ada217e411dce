// Stand-in for Volley's Request: one HTTP exchange over java.net.HttpURLConnection, its result handed to the listeners.
package com.a.a;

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

public abstract class n {
    private final String url;
    private final boolean post;
    private final p.b_2<?> listener;
    private final p.a_2 errorListener;

    protected n(boolean post, String url, p.b_2<?> listener, p.a_2 errorListener) {
        this.post = post;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The key/values sent with the request: headers on a GET, form parameters on a POST. */
    public Map<String, String> c() throws a_2 {
        return new HashMap<>();
    }

    /** Turns the response body into what the listener gets. */
    protected abstract Object parse(String body) throws Exception;

    /** Runs the exchange on the calling (background) thread and posts the outcome to the main looper. */
    public void run() {
        Object result = null;
        u error = null;
        try {
            result = perform();
        } catch (u e) {
            error = e;
        } catch (Exception e) {
            error = new u(e);
        }
        final Object r = result;
        final u err = error;
        new Handler(Looper.getMainLooper()).post(() -> deliver(r, err));
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, u error) {
        if (error == null) {
            if (listener != null) ((p.b_2<Object>) listener).onResponse(result);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    private Object perform() throws Exception {
        Map<String, String> values = c();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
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
            if (code >= 400) throw new u("HTTP " + code + " from " + url);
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
