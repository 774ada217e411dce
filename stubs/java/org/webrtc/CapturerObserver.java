// Stand-in for WebRTC's CapturerObserver: told when a capturer starts and stops.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
