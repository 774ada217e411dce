// Stand-in for QuickBlox's QBSettings singleton: holds what the app sets (application id, keys, account key); the fields and the nested a_2 keep the shrunken names the app uses.
package com.quickblox.auth.session;

import android.content.Context;

public class QBSettings {
    private static final QBSettings instance = new QBSettings();

    public Context b;
    public String c;
    public String d;
    public String e;
    public String l;
    public a_2 m;
    public String n;
    public QBSessionManager o;

    public static QBSettings getInstance() {
        return instance;
    }

    /** Where the settings belong: the application's package. Nothing is stored without a server. */
    public static class a_2 {
        public a_2(Context context, String packageName) {
        }

        public void a(QBSettings settings) {
        }
    }
}
