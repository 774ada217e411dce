/*
 * Implements the four SdpObserver callbacks by logging them, successes at debug level and failures
 * at error level.
 */
package com.quamelio.randomvideocall.livetalk.rtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SdpObserver base that logs each result under its tag; callers override what they need.
 */
public class SdpObserverBase implements SdpObserver {
    private final String tag;

    public SdpObserverBase(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        // Logs the description's type, not its SDP text.
        Log.d(tag, "onCreateSuccess: " + description.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(tag, "onCreateFailure: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag, "onSetFailure: " + error);
    }
}
