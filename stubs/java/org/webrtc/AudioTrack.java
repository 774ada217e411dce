// Stand-in for WebRTC's AudioTrack: an audio track by id (no media here).
package org.webrtc;

public class AudioTrack {
    public final String id;

    AudioTrack(String id) {
        this.id = id;
    }
}
