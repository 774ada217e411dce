// Stand-in for WebRTC's Camera2Enumerator: the cameras of CameraEnumerator, for the camera2 API.
package org.webrtc;

import android.content.Context;
import android.os.Build;

public class Camera2Enumerator implements CameraEnumerator {
    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
