/*
 * Receives the reason number a ReasonDialog row handler sends: 4, 5 or 6.
 */
package com.quamelio.randomvideocall.livetalk.i.a;

public interface ReasonListener {
    void onReasonSelected(int index);
}
