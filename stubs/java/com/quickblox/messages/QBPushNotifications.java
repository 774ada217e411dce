// Stand-in for QuickBlox's QBPushNotifications, event creation: with no devices in process, a sent event is kept as the last and answered.
package com.quickblox.messages;

import com.quickblox.core.Backend;
import com.quickblox.messages.model.QBEvent;

public final class QBPushNotifications {
    public static QBEvent last;

    public static Backend.Call<QBEvent> createEvent(final QBEvent event) {
        return new Backend.Call<QBEvent>() {
            @Override
            protected QBEvent run() {
                last = event;
                return event;
            }
        };
    }
}
