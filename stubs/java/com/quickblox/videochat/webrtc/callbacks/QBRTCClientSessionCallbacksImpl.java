// Stand-in for QuickBlox's QBRTCClientSessionCallbacksImpl: the session callbacks doing nothing, to override as needed.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

public class QBRTCClientSessionCallbacksImpl implements QBRTCClientSessionCallbacks {
    @Override
    public void onReceiveNewSession(QBRTCSession session) {
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
    }
}
