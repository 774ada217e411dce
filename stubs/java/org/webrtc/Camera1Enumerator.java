// Stand-in for WebRTC's Camera1Enumerator: the cameras of CameraEnumerator.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }
}
