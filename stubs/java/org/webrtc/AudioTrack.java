// Stand-in for WebRTC's AudioTrack: an audio track (no media here); dispose() only records that it was called.
package org.webrtc;

public class AudioTrack {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
