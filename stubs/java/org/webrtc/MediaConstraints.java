// Stand-in for WebRTC's MediaConstraints: the mandatory key/value constraint list.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new ArrayList<>();

    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }
}
