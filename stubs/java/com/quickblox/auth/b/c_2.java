// Stand-in for QuickBlox's session manager setup; the in-process server needs no session.
package com.quickblox.auth.b;

import android.content.Context;

public class c_2 {
    public c_2(Context context) {
    }

    public void a(k settings) {
    }
}
