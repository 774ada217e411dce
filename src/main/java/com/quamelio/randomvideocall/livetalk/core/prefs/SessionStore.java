/*
 * Wraps the "session_store" preferences file in a singleton tied to the current application
 * context. put writes Integer values as ints and everything else as strings. getCurrentUser
 * rebuilds a QBUser from the stored id, login, password, full name and comma-joined tags. clear
 * empties the file.
 */
package com.quamelio.randomvideocall.livetalk.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quamelio.randomvideocall.livetalk.g.AppContext;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.Arrays;

/**
 * The signed-in QuickBlox user and room, in the "session_store" preferences under the keys
 * ActivityUserQB puts.
 */
public final class SessionStore {
    /**
     * Replaced in getInstance whenever the application context changes.
     */
    private static SessionStore instance;

    public final SharedPreferences preferences;
    private final Context context;

    private SessionStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("session_store", Context.MODE_PRIVATE);
    }

    /** Made again when the application changes (each Robolectric test has its own). */
    public static synchronized SessionStore getInstance() {
        // AppContext reads MainApplication, so this needs the application to have been created.
        Context context = AppContext.getContext();
        // Compared by identity, not equals.
        if (instance == null || instance.context != context) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only Integer is stored as an int; a Long 5 or a boolean is stored as the text "5" or
        // "true". A null value goes to putString as null, which removes the key.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Null until a user is stored. */
    public QBUser getCurrentUser() {
        // The id key alone decides whether a user exists; the other keys are not checked.
        if (!preferences.contains("qb_user_id")) {
            return null;
        }
        QBUser user = new QBUser(preferences.getInt("qb_user_id", 0));
        user.setLogin(preferences.getString("qb_user_login", null));
        user.setPassword(preferences.getString("qb_user_password", null));
        user.setFullName(preferences.getString("qb_user_full_name", null));
        StringifyArrayList<String> tags = new StringifyArrayList<>();
        // Tags are stored comma-joined, so "a,b" becomes ["a", "b"]. An empty or missing string
        // gives an empty list rather than the [""] that split would return.
        String joined = preferences.getString("qb_user_tags", "");
        if (!TextUtils.isEmpty(joined)) {
            tags.addAll(Arrays.asList(joined.split(",")));
        }
        user.setTags(tags);
        return user;
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
