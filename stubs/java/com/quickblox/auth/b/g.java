// Stand-in for QuickBlox's SDK initialiser, under the shrunken name the app calls (its public name is not certain); the in-process server needs no set-up.
package com.quickblox.auth.b;

import android.content.Context;

public class g {
    private static final g instance = new g();

    public static g a() {
        return instance;
    }

    public void a(Context context) {
    }
}
