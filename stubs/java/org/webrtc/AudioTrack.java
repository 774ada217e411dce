// Stand-in for WebRTC's AudioTrack: an audio track (no media here).
package org.webrtc;

public class AudioTrack {
}
