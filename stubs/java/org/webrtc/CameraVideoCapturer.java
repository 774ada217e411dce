// Stand-in for WebRTC's CameraVideoCapturer: a camera capturer that can switch between cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    void switchCamera(CameraSwitchHandler handler);

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    interface CameraEventsHandler {
    }
}
