// Stand-in for WebRTC's AudioSource: the microphone source (no media here); dispose() only records that it was called.
package org.webrtc;

public class AudioSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
