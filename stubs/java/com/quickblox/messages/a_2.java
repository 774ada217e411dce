// Stand-in for QuickBlox's push events: with no devices in process, a sent event is just answered.
package com.quickblox.messages;

import com.quickblox.core.Backend;
import com.quickblox.messages.model.QBEvent;

public final class a_2 {
    public static Backend.Call<QBEvent> a(final QBEvent event) {
        return new Backend.Call<QBEvent>() {
            @Override
            protected QBEvent run() {
                return event;
            }
        };
    }
}
