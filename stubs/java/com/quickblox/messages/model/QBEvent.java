// Stand-in for QuickBlox's push event: the setters keep nothing, as nothing is pushed in process.
package com.quickblox.messages.model;

import com.quickblox.core.b.i;

public class QBEvent {
    public void setNotificationType(QBNotificationType notificationType) {
    }

    public void setEnvironment(QBEnvironment environment) {
    }

    public void setMessage(String message) {
    }

    public void setUserIds(i<Integer> userIds) {
    }
}
