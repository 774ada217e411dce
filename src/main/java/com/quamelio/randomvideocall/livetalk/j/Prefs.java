/*
 * Static helpers that read and write strings and booleans in one private SharedPreferences file
 * named by PREFS_NAME, fetching it from the passed context on every call.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    public static String KEY_IS_LOGIN = "IS_LOGIN";

    public static String KEY_BUSY = "BUSY";

    public static String PREFS_NAME = "VideoChatApp";

    public static String KEY_COINS = "COINS";

    public static String KEY_ANDROID_ID = "ANDROID_ID";

    public static String KEY_USER_ID;

    static SharedPreferences prefs;


    public static String getString(String key, String args, Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, args);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    public static boolean getBoolean(String key, Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key reads as true.
        return prefs.getBoolean(key, true);
    }

    /**
     * Writes only a non-null value that differs from what getString gives for the key, and returns
     * whether it wrote: with a stored, value a gives false, while value b writes and gives true.
     */
    public static boolean putStringIfChanged(String key, String value, Context context) {
		if (value != null) {
			if (!getString(key, "", context).equals(value)) {
                prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                editor.commit();

				return true;
			}
		}

		return false;
	}

	static {
        KEY_USER_ID = "USER_ID";
	}
}
