// Stand-in for QuickBlox's RTC session: a call between in-process users with a state and no media.
package com.quickblox.videochat.webrtc;

import com.quickblox.core.Backend;

import java.util.ArrayList;
import java.util.List;

/** Caller and opponents share this one object; state changes reach the observers on the main thread. */
public class v {
    public final Integer caller;
    public final List<Integer> opponents;
    private final List<Runnable> observers = new ArrayList<>();
    private int state = x.c_2.d;
    private boolean closed;

    v(Integer caller, List<Integer> opponents) {
        this.caller = caller;
        this.opponents = new ArrayList<>(opponents);
    }

    void offer() {
        boolean heard = false;
        for (Integer id : opponents) {
            heard |= Backend.deliver(id, callbacks -> callbacks.a(this));
        }
        if (!heard) {
            setState(x.c_2.k);
        }
    }

    /** One of x.c_2's codes. */
    public int getState() {
        return state;
    }

    /** The opponent takes the call. */
    public void accept() {
        if (state == x.c_2.d) {
            setState(x.c_2.g);
        }
    }

    /** Ends the call for everyone in it; later calls do nothing. */
    public void hangUp() {
        if (closed) {
            return;
        }
        closed = true;
        setState(x.c_2.n);
        Backend.deliver(caller, callbacks -> callbacks.b(this));
        for (Integer id : opponents) {
            Backend.deliver(id, callbacks -> callbacks.b(this));
        }
    }

    public void observe(Runnable observer) {
        observers.add(observer);
    }

    public void unobserve(Runnable observer) {
        observers.remove(observer);
    }

    private void setState(int state) {
        this.state = state;
        for (Runnable observer : new ArrayList<>(observers)) {
            Backend.post(observer);
        }
    }
}
