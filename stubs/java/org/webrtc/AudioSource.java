// Stand-in for WebRTC's AudioSource: the microphone source (no media here).
package org.webrtc;

public class AudioSource {
}
