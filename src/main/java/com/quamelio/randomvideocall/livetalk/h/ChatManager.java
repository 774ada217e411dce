package com.quamelio.randomvideocall.livetalk.h;

import android.content.Context;

/**
 * The QuickBlox users met in chat; none are kept here, so clear() has nothing to forget.
 */
public final class ChatManager {
    private static final ChatManager instance = new ChatManager();

    public static ChatManager getInstance(Context context) {
        return instance;
    }

    public void clear() {
    }
}
