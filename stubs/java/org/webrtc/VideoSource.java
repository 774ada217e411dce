// Stand-in for WebRTC's VideoSource: what a capturer feeds (no frames here).
package org.webrtc;

public class VideoSource {
    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() { };
    }
}
