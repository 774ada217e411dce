// Stand-in for WebRTC's VideoSource: follows whether its capturer is running (no frames here).
package org.webrtc;

public class VideoSource {
    private volatile boolean capturing;

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                capturing = success;
            }

            @Override
            public void onCapturerStopped() {
                capturing = false;
            }
        };
    }
}
