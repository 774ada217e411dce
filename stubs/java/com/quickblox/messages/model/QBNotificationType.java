// Stand-in for QuickBlox's notification type.
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
