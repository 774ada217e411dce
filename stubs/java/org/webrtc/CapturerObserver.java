// Stand-in for WebRTC's CapturerObserver: what a capturer reports to (nothing is reported here).
package org.webrtc;

public interface CapturerObserver {
}
