// Stand-in for WebRTC's VideoTrack: a video track that renderers are added to (no media here).
package org.webrtc;

public class VideoTrack {
    public void addSink(SurfaceViewRenderer sink) {
    }
}
