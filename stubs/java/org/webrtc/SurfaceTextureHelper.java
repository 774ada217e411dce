// Stand-in for WebRTC's SurfaceTextureHelper: the capture thread's texture holder (nothing to hold here).
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
