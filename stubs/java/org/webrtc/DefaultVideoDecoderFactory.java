// Stand-in for WebRTC's DefaultVideoDecoderFactory: nothing to decode here.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
    }
}
