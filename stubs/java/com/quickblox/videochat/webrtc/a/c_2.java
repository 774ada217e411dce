// Stand-in for QuickBlox's RTC session callbacks: a(v) when a session is offered, b(v) when it closes.
package com.quickblox.videochat.webrtc.a;

import com.quickblox.videochat.webrtc.v;

public abstract class c_2 {
    public void a(v session) {
    }

    public void b(v session) {
    }
}
