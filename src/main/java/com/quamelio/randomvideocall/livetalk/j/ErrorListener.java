package com.quamelio.randomvideocall.livetalk.j;

/**
 * Same shape as ExceptionListener, but under a different method name.
 */
public interface ErrorListener {
    void onError2(org.json.JSONObject exception);
}
