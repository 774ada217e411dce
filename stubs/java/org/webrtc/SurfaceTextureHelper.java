// Stand-in for WebRTC's SurfaceTextureHelper: the capture thread's texture holder (nothing to hold here); dispose() only records that it was called.
package org.webrtc;

public class SurfaceTextureHelper {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
