// Stand-in for QuickBlox's response error: the message and the HTTP-like code in b.
package com.quickblox.core.a;

public class a_2 extends Exception {
    public final int b;

    public a_2(String message, int code) {
        super(message);
        b = code;
    }
}
