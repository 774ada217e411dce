// Stand-in for QuickBlox's argument checks, under the shrunken name the app calls (its public name is not certain).
package com.quickblox.core.b;

public final class e_2 {
    public static void a(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
