package com.quamelio.randomvideocall.livetalk.config;

/**
 * The config server's values come as they are stored; decoding them is left out here, so both
 * calls return their argument.
 */
public final class CipherUtils {
    public static String decrypt(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
