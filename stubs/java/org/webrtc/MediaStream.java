// Stand-in for WebRTC's MediaStream: a set of tracks; only the video tracks are kept.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    public boolean addTrack(AudioTrack track) {
        return track != null;
    }

    public boolean addTrack(VideoTrack track) {
        return track != null && videoTracks.add(track);
    }
}
