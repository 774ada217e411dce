// Stand-in for WebRTC's EglBase: the shared GL context handle (no GL here); release() only records that it was called.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() { };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    private boolean disposed;

    public void release() {
        disposed = true;
    }
}
