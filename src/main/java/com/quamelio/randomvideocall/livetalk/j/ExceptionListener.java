package com.quamelio.randomvideocall.livetalk.j;

/**
 * A single callback that receives each message the signalling relay sends.
 */
public interface ExceptionListener {
    void onMessage(org.json.JSONObject message);
}
