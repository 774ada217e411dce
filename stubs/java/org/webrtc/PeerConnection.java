// Stand-in for WebRTC's PeerConnection: no media; offer/answer, one host candidate each way, then ICE CONNECTED and a remote stream.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    public enum KeyType { RSA, ECDSA }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Random random = new Random();

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceCandidate remoteCandidate;
    private boolean gathered;
    private boolean connected;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private synchronized void create(SdpObserver sdpObserver, SessionDescription.Type type) {
        if (closed || type == SessionDescription.Type.ANSWER && !isOffer(remoteDescription)) {
            PeerConnectionFactory.post(() -> sdpObserver.onCreateFailure("CreateAnswer called in wrong state"));
            return;
        }
        String sdp = "v=0\r\no=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "a=group:BUNDLE 0 1\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\n";
        SessionDescription description = new SessionDescription(type, sdp);
        PeerConnectionFactory.post(() -> sdpObserver.onCreateSuccess(description));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, true);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, false);
    }

    private synchronized void setDescription(SdpObserver sdpObserver, SessionDescription description, boolean local) {
        // An answer only fits after the other side's offer.
        if (closed || description.type == SessionDescription.Type.ANSWER
            && !isOffer(local ? remoteDescription : localDescription)) {
            PeerConnectionFactory.post(() -> sdpObserver.onSetFailure("Called in wrong state"));
            return;
        }
        if (local) {
            localDescription = description;
        } else {
            remoteDescription = description;
        }
        PeerConnectionFactory.post(sdpObserver::onSetSuccess);
        advance();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        remoteCandidate = candidate;
        advance();
        return true;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return !closed && localStreams.add(stream);
    }

    public synchronized void close() {
        closed = true;
        localStreams.clear();
    }

    private static boolean isOffer(SessionDescription description) {
        return description != null && description.type == SessionDescription.Type.OFFER;
    }

    private void advance() {
        if (localDescription == null || remoteDescription == null) {
            return;
        }
        if (!gathered) {
            gathered = true;
            IceCandidate candidate = new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + random.nextInt(10000)) + " typ host");
            notifyObserver(() -> observer.onIceCandidate(candidate));
        }
        if (remoteCandidate != null && !connected) {
            connected = true;
            MediaStream remote = new MediaStream("remote");
            remote.addTrack(new AudioTrack("remote-audio"));
            remote.addTrack(new VideoTrack("remote-video"));
            notifyObserver(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
            notifyObserver(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
            notifyObserver(() -> observer.onAddStream(remote));
        }
    }

    private void notifyObserver(Runnable event) {
        PeerConnectionFactory.post(() -> {
            if (!closed) {
                event.run();
            }
        });
    }
}
