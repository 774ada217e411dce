// Stand-in for the emoji library's provider: the emoji the popup offers. Which provider module it is
// (and so its real name) is not known, so it keeps the shrunken name.
package com.vanniktech.emoji.b;

public class b_2 {
    // The smileys U+1F600..U+1F62F.
    public String[] a() {
        String[] emoji = new String[48];
        for (int i = 0; i < emoji.length; i++) {
            emoji[i] = new String(Character.toChars(0x1F600 + i));
        }
        return emoji;
    }
}
