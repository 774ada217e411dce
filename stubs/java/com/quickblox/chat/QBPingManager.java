// Stand-in for QuickBlox's QBPingManager, the chat ping manager of one chat user: a ping succeeds while that user is still online.
package com.quickblox.chat;

import com.quickblox.core.Backend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class QBPingManager {
    /** The id of the chat user it pings for. */
    private final Integer userId;

    QBPingManager(Integer userId) {
        this.userId = userId;
    }

    /** Sends the ping at once; the answer arrives on the callback. */
    public void pingServer(QBEntityCallback<Void> callback) {
        new Backend.Call<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                if (!Backend.online.contains(userId)) {
                    throw new QBResponseException("ping timed out", 408);
                }
                return null;
            }
        }.performAsync(callback);
    }
}
