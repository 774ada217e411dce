// Stand-in for QuickBlox's push event: keeps only its message, as nothing is pushed in process.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {
    public void setNotificationType(QBNotificationType notificationType) {
    }

    public void setEnvironment(QBEnvironment environment) {
    }

    public String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
    }
}
