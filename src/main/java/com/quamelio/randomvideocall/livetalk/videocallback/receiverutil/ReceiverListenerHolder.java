/*
 * Holds one SearchTriggerListener in a public static field, shared across the process; it is null
 * until some code assigns it.
 */
package com.quamelio.randomvideocall.livetalk.videocallback.receiverutil;

import com.quamelio.randomvideocall.livetalk.videocallback.callbacks.SearchTriggerListener;

public final class ReceiverListenerHolder {
    public static SearchTriggerListener listener;
}
