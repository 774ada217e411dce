/*
 * Tracks one active QuickBlox video session. A lazily made singleton stores an incoming session
 * when none is held and opens the QBSearchPartner screen for it. It clears the static field when
 * that same session closes.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.content.Context;
import android.content.Intent;

import com.quamelio.randomvideocall.livetalk.QBSearchPartner;
import com.quickblox.videochat.webrtc.QBRTCSession;

public final class SessionCallListener extends com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacksImpl {
    public static QBRTCSession currentSession;

    private static SessionCallListener instance;

    private Context context;


    private SessionCallListener(Context val) {
        context = val;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static SessionCallListener getInstance(Context context) {
		if (instance == null) {
			instance = new SessionCallListener(context);
        }

		return instance;
	}

    @Override
    public final void onReceiveNewSession(QBRTCSession session) {
        // A session arriving while one is held is neither stored nor shown.
        if (currentSession == null) {
            currentSession = session;

            Intent intent = new Intent(context, QBSearchPartner.class);
            // NEW_TASK is required to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("isRunForCall", true);
            context.startActivity(intent);
        }
	}

    @Override
    public final void onSessionClosed(QBRTCSession session) {
        if (session.equals(currentSession)) {
            currentSession = null;
        }
	}
}
