package com.quamelio.randomvideocall.livetalk.j;

/**
 * A single callback that receives the error object.
 */
public interface ExceptionListener {
    void onError(org.json.JSONObject exception);
}
