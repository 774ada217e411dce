// Stand-in for the emoji library's EmojiManager: holds the installed provider.
package com.vanniktech.emoji;

import com.vanniktech.emoji.b.b_2;

/**
 * Keeps only the provider's emoji strings; the library's install also indexes categories.
 */
public final class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();
    private String[] emoji;

    public static void install(b_2 provider) {
        INSTANCE.emoji = provider.a();
    }

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    public void verifyInstalled() {
        if (emoji == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
    }

    String[] b() {
        verifyInstalled();
        return emoji.clone();
    }
}
