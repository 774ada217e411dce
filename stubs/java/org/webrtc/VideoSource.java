// Stand-in for WebRTC's VideoSource: what a capturer feeds (no frames here); dispose() only records that it was called.
package org.webrtc;

public class VideoSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() { };
    }
}
