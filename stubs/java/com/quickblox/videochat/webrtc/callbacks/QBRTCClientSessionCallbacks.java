// Stand-in for QuickBlox's QBRTCClientSessionCallbacks: onReceiveNewSession when a session is offered, onSessionClosed when it closes.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

public interface QBRTCClientSessionCallbacks {
    void onReceiveNewSession(QBRTCSession session);

    void onSessionClosed(QBRTCSession session);
}
