// Stand-in for QuickBlox's QBSessionManager set up with the settings (constructor and a(settings) as the app calls them); the in-process server needs no session.
package com.quickblox.auth.session;

import android.content.Context;

public class QBSessionManager {
    public QBSessionManager(Context context) {
    }

    public void a(QBSettings settings) {
    }
}
