// Stand-in for QuickBlox's push events: with no devices in process, a sent event is kept as the last and answered.
package com.quickblox.messages;

import com.quickblox.core.Backend;
import com.quickblox.messages.model.QBEvent;

public final class a_2 {
    public static QBEvent last;

    public static Backend.Call<QBEvent> a(final QBEvent event) {
        return new Backend.Call<QBEvent>() {
            @Override
            protected QBEvent run() {
                last = event;
                return event;
            }
        };
    }
}
