// Stand-in for QuickBlox's push event: type, environment, message and recipients.
package com.quickblox.messages.model;

import com.quickblox.core.b.i;

public class QBEvent {
    private QBNotificationType notificationType;
    private QBEnvironment environment;
    private String message;
    private i<Integer> userIds;

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserIds(i<Integer> userIds) {
        this.userIds = userIds;
    }
}
