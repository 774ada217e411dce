// Stand-in for QuickBlox's QBChatService, the chat service singleton: the process's chat login, marked online on the in-process server.
package com.quickblox.chat;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

/** A later login makes another user current; earlier ones stay online until deleted. */
public class QBChatService {
    private static final QBChatService instance = new QBChatService();

    private QBUser user;
    private QBPingManager pingManager;

    public static QBChatService getInstance() {
        return instance;
    }

    /** The user logged in to chat, or null. */
    public QBUser getUser() {
        return user;
    }

    public void login(final QBUser login, QBEntityCallback<Void> callback) {
        new Backend.Call<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                QBUser known = login == null ? null : Backend.byId(login.getId());
                if (known == null || !known.getPassword().equals(login.getPassword())) {
                    throw new QBResponseException("Not authorized", 401);
                }
                user = login;
                pingManager = new QBPingManager(login.getId());
                Backend.online.add(login.getId());
                return null;
            }
        }.performAsync(callback);
    }

    /** Logs the current user out of chat. */
    public void logout() {
        if (user != null) {
            Backend.online.remove(user.getId());
            Backend.callbacks.remove(user.getId());
        }
        user = null;
        pingManager = null;
    }

    /** The ping manager of the chat login, null when logged out. */
    public QBPingManager getPingManager() {
        return pingManager;
    }
}
