// Stand-in for QuickBlox's QBSettings singleton: holds what the app sets (application id, keys, account key) in fields named for what they hold; m, n and the nested a_2 keep the shrunken names the app uses.
package com.quickblox.auth.session;

import android.content.Context;

public class QBSettings {
    private static final QBSettings instance = new QBSettings();

    public Context context;
    public String applicationId;
    public String authorizationKey;
    public String authorizationSecret;
    public String accountKey;
    public a_2 m;
    public String n;
    public QBSessionManager sessionManager;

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
