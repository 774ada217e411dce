// Stand-in for WebRTC's PeerConnection: no media; offer/answer, one host candidate each way, then ICE CONNECTED and a remote stream.
package org.webrtc;

import java.util.List;
import java.util.Random;

public class PeerConnection {

    public enum IceConnectionState { CHECKING, CONNECTED }
    public enum TcpCandidatePolicy { DISABLED }
    public enum BundlePolicy { MAXBUNDLE }
    public enum RtcpMuxPolicy { REQUIRE }
    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }
    public enum KeyType { ECDSA }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private static final Random random = new Random();

    private final Observer observer;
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
        return !closed;
    }

    public synchronized void close() {
        closed = true;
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
            MediaStream remote = new MediaStream();
            remote.addTrack(new VideoTrack());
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
