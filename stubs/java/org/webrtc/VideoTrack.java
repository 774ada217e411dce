// Stand-in for WebRTC's VideoTrack: a video track that renderers are added to (no media here); dispose() only records that it was called.
package org.webrtc;

public class VideoTrack {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public void addSink(SurfaceViewRenderer sink) {
    }
}
