// Stand-in for WebRTC's RendererCommon: the renderer event callback type.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
    }
}
