/*
 * Base PeerConnection.Observer that logs ICE candidates, ICE connection state changes and added
 * streams under the given tag.
 */
package com.quamelio.randomvideocall.livetalk.rtc;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * PeerConnection observer base that logs each event under its tag; callers override what they need.
 */
public class PeerObserver implements PeerConnection.Observer {
    private final String tag;

    public PeerObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Logs the candidate's SDP line.
        Log.d(tag, "onIceCandidate: " + candidate.sdp);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        Log.d(tag, "onIceConnectionChange: " + state);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // Logs only how many video tracks the stream carries.
        Log.d(tag, "onAddStream: " + stream.videoTracks.size() + " video track(s)");
    }
}
