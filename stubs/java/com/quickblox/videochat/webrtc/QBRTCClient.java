// Stand-in for QuickBlox's QBRTCClient: sessions between users logged in to chat in this process.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.Backend;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {
    private static final QBRTCClient instance = new QBRTCClient();

    public static QBRTCClient getInstance(Context context) {
        return instance;
    }

    /** A session from the chat user to the opponents, offered to those logged in to chat. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBRTCSession session = new QBRTCSession(chatUser().getId(), opponents);
        session.offer();
        return session;
    }

    /** Registers callbacks for the user logged in to chat, until logout. */
    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks) {
        List<QBRTCClientSessionCallbacks> list = Backend.callbacks.computeIfAbsent(chatUser().getId(), id -> new ArrayList<>());
        if (!list.contains(callbacks)) {
            list.add(callbacks);
        }
    }

    private static QBUser chatUser() {
        QBUser user = QBChatService.getInstance().getUser();
        if (user == null) {
            throw new IllegalStateException("not logged in to chat");
        }
        return user;
    }
}
