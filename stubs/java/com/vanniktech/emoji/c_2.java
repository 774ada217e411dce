// Stand-in for the emoji library's EmojiManager: holds the installed provider.
package com.vanniktech.emoji;

import com.vanniktech.emoji.b.b_2;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private String[] emoji;

    // install(provider)
    public static void a(b_2 provider) {
        INSTANCE.emoji = provider.a();
    }

    // getInstance()
    public static c_2 a() {
        return INSTANCE;
    }

    // verifyInstalled()
    public void c() {
        if (emoji == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
    }

    String[] b() {
        c();
        return emoji.clone();
    }
}
