// Stand-in for WebRTC's VideoTrack: a video track by id and the renderers it feeds (no media here).
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
    public final String id;
    private final List<SurfaceViewRenderer> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        this.id = id;
    }

    public void addSink(SurfaceViewRenderer sink) {
        sinks.add(sink);
    }
}
