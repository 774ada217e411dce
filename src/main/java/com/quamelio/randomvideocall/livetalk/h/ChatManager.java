package com.quamelio.randomvideocall.livetalk.h;

import android.content.Context;

import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The QuickBlox users met in chat, cached by id for the application's life; clear() forgets them.
 */
public final class ChatManager {
    private static ChatManager instance;

    private final Context context;
    private final Map<Integer, QBUser> users = new HashMap<>();

    private ChatManager(Context context) {
        this.context = context;
    }

    public static synchronized ChatManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChatManager(app);
        }
        return instance;
    }

    public void clear() {
        users.clear();
    }
}
