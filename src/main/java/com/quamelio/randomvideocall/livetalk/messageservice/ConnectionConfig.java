/*
 * Holds a mutable retry delay in milliseconds, 1250 by default.
 */
package com.quamelio.randomvideocall.livetalk.messageservice;

public final class ConnectionConfig {
    public static long retryDelayMillis = 1250;
}
