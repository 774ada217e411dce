package com.quamelio.randomvideocall.livetalk.j;

/**
 * Same shape as ExceptionListener: receives each message the signalling relay sends.
 */
public interface ErrorListener {
    void onMessage(org.json.JSONObject message);
}
