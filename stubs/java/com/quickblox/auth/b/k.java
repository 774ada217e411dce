// Stand-in for QuickBlox's SDK settings: holds what the app sets (application id, keys, account key).
package com.quickblox.auth.b;

import android.content.Context;

public class k {
    private static final k instance = new k();

    public Context b;
    public String c;
    public String d;
    public String e;
    public String l;
    public a_2 m;
    public String n;
    public c_2 o;

    public static k a() {
        return instance;
    }

    /** Where the settings belong: the application's package. Nothing is stored without a server. */
    public static class a_2 {
        public a_2(Context context, String packageName) {
        }

        public void a(k settings) {
        }
    }
}
