// Stand-in for WebRTC's CameraEnumerator: a device with one front and one back camera.
package org.webrtc;

import android.content.Context;

/**
 * Every enumerator here reports the same two names, "front" and "back", whatever cameras the
 * device has, and its capturers produce no frames; WebRTC's enumerators list the device's actual
 * cameras.
 */
public interface CameraEnumerator {

    default String[] getDeviceNames() {
        return new String[] {"front", "back"};
    }

    default boolean isFrontFacing(String deviceName) {
        return "front".equals(deviceName);
    }

    default CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler handler) {
        return new Capturer(isFrontFacing(deviceName));
    }

    // A camera that produces no frames but keeps the capture and facing state.
    class Capturer implements CameraVideoCapturer {
        private boolean front;
        private boolean capturing;

        Capturer(boolean front) {
            this.front = front;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            capturing = true;
        }

        @Override
        public synchronized void stopCapture() {
            capturing = false;
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public synchronized void switchCamera(CameraSwitchHandler handler) {
            if (!capturing) {
                PeerConnectionFactory.post(() -> handler.onCameraSwitchError("Camera is not running"));
                return;
            }
            front = !front;
            boolean nowFront = front;
            PeerConnectionFactory.post(() -> handler.onCameraSwitchDone(nowFront));
        }
    }
}
