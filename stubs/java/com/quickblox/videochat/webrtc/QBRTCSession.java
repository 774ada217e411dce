// Stand-in for QuickBlox's QBRTCSession: a call between in-process users with a state and no media.
package com.quickblox.videochat.webrtc;

import com.quickblox.core.Backend;

import java.util.ArrayList;
import java.util.List;

/** Caller and opponents share this one object; state changes reach the observers on the main thread. */
public class QBRTCSession {
    private final Integer caller;
    private final List<Integer> opponents;
    private final List<Runnable> observers = new ArrayList<>();
    private int state = QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_PENDING.ordinal();
    private boolean closed;

    QBRTCSession(Integer caller, List<Integer> opponents) {
        this.caller = caller;
        this.opponents = new ArrayList<>(opponents);
    }

    void offer() {
        boolean heard = false;
        for (Integer id : opponents) {
            heard |= Backend.deliver(id, callbacks -> callbacks.onReceiveNewSession(this));
        }
        if (!heard) {
            setState(QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_NOT_ANSWER.ordinal());
        }
    }

    public Integer getCallerID() {
        return caller;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    /** The ordinal() of one of QBRTCTypes.QBRTCConnectionState. */
    public int getState() {
        return state;
    }

    /** The opponent takes the call. */
    public void accept() {
        if (state == QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_PENDING.ordinal()) {
            setState(QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_CONNECTED.ordinal());
        }
    }

    /** Ends the call for everyone in it; later calls do nothing. */
    public void hangUp() {
        if (closed) {
            return;
        }
        closed = true;
        setState(QBRTCTypes.QBRTCConnectionState.QB_RTC_CONNECTION_HANG_UP.ordinal());
        Backend.deliver(caller, callbacks -> callbacks.onSessionClosed(this));
        for (Integer id : opponents) {
            Backend.deliver(id, callbacks -> callbacks.onSessionClosed(this));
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
