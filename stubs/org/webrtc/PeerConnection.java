// Stand-in for WebRTC's PeerConnection (the native engine can't run here): writes offers and answers from its tracks and the factory's codecs,
// keeps local/remote descriptions and candidates, gathers one loopback host candidate, reports signaling and ICE states and
// plain stats to its observer on the signaling thread. No media or network packets are sent.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                this.urls = urls;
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
                return new IceServer(urls, username, password);
            }
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** One m= section as this stand-in writes and reads it. */
    static final class Section {
        String kind;
        String mid;
        boolean rejected;
        String direction;
        String msidStream;
        String msidTrack;
        final List<String> codecLines = new ArrayList<>();
        final List<String> payloads = new ArrayList<>();
        final List<String> candidateLines = new ArrayList<>();
    }

    private static final AtomicInteger nextPort = new AtomicInteger(50000);
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpTransceiver> remoteTransceivers = new ArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private final long sessionId = Math.abs(new java.util.Random().nextLong());
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private boolean disposed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    private static String randomToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        java.util.Random random = new java.util.Random();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private void post(Runnable r) {
        try {
            factory.signalingThread.execute(r);
        } catch (RejectedExecutionException ignored) {
            // The factory was disposed: callbacks are dropped, as the native thread is gone.
        }
    }

    private void checkPeerConnectionExists() {
        if (disposed) throw new IllegalStateException("PeerConnection has been disposed.");
    }

    public synchronized SessionDescription getLocalDescription() {
        checkPeerConnectionExists();
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        checkPeerConnectionExists();
        return remoteDescription;
    }

    public synchronized SignalingState signalingState() {
        checkPeerConnectionExists();
        return signalingState;
    }

    public synchronized IceConnectionState iceConnectionState() {
        checkPeerConnectionExists();
        return iceConnectionState;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        checkPeerConnectionExists();
        if (track == null || streamIds == null) throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        RtpSender sender;
        synchronized (this) {
            for (RtpSender s : senders) {
                if (s.track() == track) throw new IllegalStateException("C++ addTrack failed.");
            }
            sender = new RtpSender(randomToken(8), track.kind(), track, new ArrayList<>(streamIds));
            senders.add(sender);
        }
        post(observer::onRenegotiationNeeded);
        return sender;
    }

    public synchronized List<RtpSender> getSenders() {
        checkPeerConnectionExists();
        return new ArrayList<>(senders);
    }

    // ---- offer / answer ----

    private boolean wants(MediaConstraints constraints, String key) {
        String value = constraints == null ? null : constraints.findMandatory(key);
        return value != null && Boolean.parseBoolean(value);
    }

    private static String directionFor(boolean send, boolean receive) {
        if (send && receive) return "sendrecv";
        if (send) return "sendonly";
        if (receive) return "recvonly";
        return "inactive";
    }

    /**
     * This fixed list of three audio codecs stands where WebRTC offers every codec of its audio
     * engine, which are more than three.
     */
    private void addAudioCodecs(Section s) {
        s.payloads.add("111");
        s.codecLines.add("a=rtpmap:111 opus/48000/2");
        s.codecLines.add("a=rtcp-fb:111 transport-cc");
        s.codecLines.add("a=fmtp:111 minptime=10;useinbandfec=1");
        s.payloads.add("0");
        s.codecLines.add("a=rtpmap:0 PCMU/8000");
        s.payloads.add("8");
        s.codecLines.add("a=rtpmap:8 PCMA/8000");
    }

    private void addVideoCodecs(Section s) {
        int pt = 96;
        for (VideoCodecInfo codec : factory.videoEncoderFactory.getSupportedCodecs()) {
            if (!decoderSupports(codec.name)) continue;
            s.payloads.add(String.valueOf(pt));
            s.codecLines.add("a=rtpmap:" + pt + " " + codec.name + "/90000");
            s.codecLines.add("a=rtcp-fb:" + pt + " goog-remb");
            s.codecLines.add("a=rtcp-fb:" + pt + " transport-cc");
            s.codecLines.add("a=rtcp-fb:" + pt + " ccm fir");
            s.codecLines.add("a=rtcp-fb:" + pt + " nack");
            s.codecLines.add("a=rtcp-fb:" + pt + " nack pli");
            if (codec.params != null && !codec.params.isEmpty()) {
                StringBuilder fmtp = new StringBuilder();
                for (Map.Entry<String, String> e : codec.params.entrySet()) {
                    if (fmtp.length() > 0) fmtp.append(';');
                    fmtp.append(e.getKey()).append('=').append(e.getValue());
                }
                s.codecLines.add("a=fmtp:" + pt + " " + fmtp);
            }
            s.payloads.add(String.valueOf(pt + 1));
            s.codecLines.add("a=rtpmap:" + (pt + 1) + " rtx/90000");
            s.codecLines.add("a=fmtp:" + (pt + 1) + " apt=" + pt);
            pt += 2;
        }
    }

    private boolean decoderSupports(String name) {
        for (VideoCodecInfo codec : factory.videoDecoderFactory.getSupportedCodecs()) {
            if (codec.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private RtpSender senderOf(String kind) {
        for (RtpSender s : senders) {
            if (s.kind.equals(kind)) return s;
        }
        return null;
    }

    private Section newSection(String kind, String mid, boolean send, boolean receive) {
        Section s = new Section();
        s.kind = kind;
        s.mid = mid;
        s.direction = directionFor(send, receive);
        RtpSender sender = senderOf(kind);
        if (send && sender != null && sender.track() != null) {
            s.msidStream = sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
            s.msidTrack = sender.track().id();
        }
        if ("audio".equals(kind)) addAudioCodecs(s);
        else addVideoCodecs(s);
        return s;
    }

    /**
     * No a=fingerprint or a=setup lines are written, whereas WebRTC's descriptions carry both for
     * DTLS.
     */
    private String write(List<Section> sections) {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\n");
        b.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
        b.append("s=-\r\n");
        b.append("t=0 0\r\n");
        if (config.bundlePolicy == BundlePolicy.MAXBUNDLE || config.bundlePolicy == BundlePolicy.BALANCED) {
            StringBuilder group = new StringBuilder("a=group:BUNDLE");
            for (Section s : sections) if (!s.rejected) group.append(' ').append(s.mid);
            if (!sections.isEmpty()) b.append(group).append("\r\n");
        }
        b.append("a=msid-semantic: WMS\r\n");
        for (Section s : sections) {
            b.append("m=").append(s.kind).append(' ').append(s.rejected ? 0 : 9).append(" UDP/TLS/RTP/SAVPF");
            for (String pt : s.payloads) b.append(' ').append(pt);
            b.append("\r\n");
            b.append("c=IN IP4 0.0.0.0\r\n");
            b.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            b.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            b.append("a=ice-pwd:").append(icePwd).append("\r\n");
            b.append("a=mid:").append(s.mid).append("\r\n");
            b.append("a=").append(s.direction).append("\r\n");
            if (s.msidTrack != null) b.append("a=msid:").append(s.msidStream).append(' ').append(s.msidTrack).append("\r\n");
            b.append("a=rtcp-mux\r\n");
            for (String line : s.codecLines) b.append(line).append("\r\n");
        }
        return b.toString();
    }

    static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String raw : sdp.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                current = new Section();
                current.kind = parts[0];
                current.rejected = parts.length > 1 && "0".equals(parts[1]);
                for (int i = 3; i < parts.length; i++) current.payloads.add(parts[i]);
                current.direction = "sendrecv";
                current.mid = String.valueOf(sections.size());
                sections.add(current);
            } else if (current != null) {
                if (line.startsWith("a=mid:")) current.mid = line.substring(6);
                else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) current.direction = line.substring(2);
                else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    current.msidStream = ids[0];
                    current.msidTrack = ids.length > 1 ? ids[1] : null;
                } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) current.codecLines.add(line);
                else if (line.startsWith("a=candidate:")) current.candidateLines.add(line.substring(2));
            }
        }
        return sections;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        checkPeerConnectionExists();
        String sdp;
        synchronized (this) {
            List<Section> sections = new ArrayList<>();
            int mid = 0;
            // Only the first sender of each kind enters the offer, with at most one section per
            // kind, whereas WebRTC describes every added track. Of the constraints, only
            // OfferToReceiveAudio and OfferToReceiveVideo are read here, while WebRTC also reads
            // IceRestart.
            for (String kind : new String[] {"audio", "video"}) {
                boolean receive = wants(constraints, "audio".equals(kind) ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
                RtpSender sender = senderOf(kind);
                boolean send = sender != null && sender.track() != null;
                if (sender != null || receive) sections.add(newSection(kind, String.valueOf(mid++), send, receive));
            }
            sdp = write(sections);
        }
        final String text = sdp;
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, text)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        checkPeerConnectionExists();
        String sdp = null;
        synchronized (this) {
            // Only the remote description's type is checked, so an answer can still be made after
            // the local answer is set. WebRTC instead fails createAnswer unless the signaling
            // state is HAVE_REMOTE_OFFER or HAVE_LOCAL_PRANSWER.
            if (remoteDescription != null && remoteDescription.type == SessionDescription.Type.OFFER) {
                List<Section> sections = new ArrayList<>();
                for (Section offered : parse(remoteDescription.description)) {
                    boolean remoteSends = offered.direction.equals("sendrecv") || offered.direction.equals("sendonly");
                    boolean remoteReceives = offered.direction.equals("sendrecv") || offered.direction.equals("recvonly");
                    RtpSender sender = senderOf(offered.kind);
                    boolean send = remoteReceives && sender != null && sender.track() != null;
                    Section s = newSection(offered.kind, offered.mid, send, remoteSends);
                    keepOfferedCodecs(s, offered);
                    s.rejected = offered.rejected || s.payloads.isEmpty();
                    sections.add(s);
                }
                sdp = write(sections);
            }
        }
        if (sdp == null) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        final String text = sdp;
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, text)));
    }

    /** The answer uses the offer's payload numbers for the codecs both sides know. */
    private static void keepOfferedCodecs(Section answer, Section offered) {
        List<String> ours = new ArrayList<>();
        for (String line : answer.codecLines) {
            if (line.startsWith("a=rtpmap:")) ours.add(line.substring(line.indexOf(' ') + 1).toLowerCase());
        }
        answer.payloads.clear();
        answer.codecLines.clear();
        List<String> kept = new ArrayList<>();
        for (String line : offered.codecLines) {
            if (line.startsWith("a=rtpmap:")) {
                String pt = line.substring(9, line.indexOf(' '));
                if (ours.contains(line.substring(line.indexOf(' ') + 1).toLowerCase())) kept.add(pt);
            }
        }
        for (String line : offered.codecLines) {
            String head = line.substring(0, line.indexOf(' ') < 0 ? line.length() : line.indexOf(' '));
            String pt = head.substring(head.indexOf(':') + 1);
            if (kept.contains(pt)) answer.codecLines.add(line);
        }
        for (String pt : offered.payloads) if (kept.contains(pt)) answer.payloads.add(pt);
    }

    // ---- descriptions ----

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        checkPeerConnectionExists();
        String error = null;
        boolean startGathering = false;
        SignalingState newState = null;
        synchronized (this) {
            if (sdp == null || sdp.description == null) {
                error = "SessionDescription is NULL.";
            } else if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                newState = SignalingState.HAVE_LOCAL_OFFER;
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                newState = SignalingState.STABLE;
            } else {
                // Only STABLE to HAVE_LOCAL_OFFER and HAVE_REMOTE_OFFER to STABLE pass here, so
                // pranswers and a new offer while one is pending fail; WebRTC accepts both.
                error = "Failed to set local " + String.valueOf(sdp.type).toLowerCase() + " sdp: Called in wrong state: " + signalingState;
            }
            if (error == null) {
                localDescription = sdp;
                signalingState = newState;
                startGathering = iceGatheringState == IceGatheringState.NEW && !parse(sdp.description).isEmpty();
            }
        }
        if (error != null) {
            final String message = error;
            post(() -> sdpObserver.onSetFailure(message));
            return;
        }
        final SignalingState state = newState;
        post(() -> observer.onSignalingChange(state));
        post(sdpObserver::onSetSuccess);
        if (startGathering) post(this::gather);
        post(this::checkConnectivity);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        checkPeerConnectionExists();
        String error = null;
        SignalingState newState = null;
        List<Section> sections = null;
        synchronized (this) {
            if (sdp == null || sdp.description == null) {
                error = "SessionDescription is NULL.";
            } else if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                newState = SignalingState.HAVE_REMOTE_OFFER;
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                newState = SignalingState.STABLE;
            } else {
                error = "Failed to set remote " + String.valueOf(sdp.type).toLowerCase() + " sdp: Called in wrong state: " + signalingState;
            }
            if (error == null) {
                sections = parse(sdp.description);
                // Any text with an m= line, or starting with v=, is accepted here, whereas WebRTC
                // fails on a description it can't fully parse.
                if (sections.isEmpty() && !sdp.description.startsWith("v=")) {
                    error = "Failed to parse SessionDescription. Expect line: v=";
                } else {
                    remoteDescription = sdp;
                    signalingState = newState;
                    for (Section s : sections) {
                        for (String line : s.candidateLines) remoteCandidates.add(new IceCandidate(s.mid, sections.indexOf(s), line));
                    }
                }
            }
        }
        if (error != null) {
            final String message = error;
            post(() -> sdpObserver.onSetFailure(message));
            return;
        }
        final SignalingState state = newState;
        final List<Section> remote = sections;
        post(() -> observer.onSignalingChange(state));
        post(() -> addRemoteTracks(remote));
        post(sdpObserver::onSetSuccess);
        post(this::checkConnectivity);
    }

    /** A remote section that sends media gets a remote track, announced through onAddTrack and onTrack. */
    private void addRemoteTracks(List<Section> sections) {
        for (Section s : sections) {
            if (s.rejected || !(s.direction.equals("sendrecv") || s.direction.equals("sendonly"))) continue;
            RtpTransceiver transceiver;
            MediaStream stream;
            synchronized (this) {
                if (disposed) return;
                boolean known = false;
                for (RtpTransceiver t : remoteTransceivers) known |= s.mid.equals(t.getMid());
                if (known) continue;
                String trackId = s.msidTrack != null ? s.msidTrack : s.kind + nextId.getAndIncrement();
                MediaStreamTrack track = "audio".equals(s.kind) ? new AudioTrack(trackId, null) : new VideoTrack(trackId, null);
                RtpReceiver receiver = new RtpReceiver(randomToken(8), track);
                transceiver = new RtpTransceiver(s.mid, senderOf(s.kind), receiver);
                remoteTransceivers.add(transceiver);
                stream = new MediaStream(s.msidStream != null ? s.msidStream : "-");
                if (track instanceof AudioTrack) stream.audioTracks.add((AudioTrack) track);
                else stream.videoTracks.add((VideoTrack) track);
            }
            observer.onAddTrack(transceiver.getReceiver(), new MediaStream[] {stream});
            observer.onTrack(transceiver);
        }
    }

    // ---- ICE ----

    private void gather() {
        IceCandidate candidate;
        synchronized (this) {
            if (disposed || iceGatheringState != IceGatheringState.NEW) return;
            iceGatheringState = IceGatheringState.GATHERING;
            List<Section> sections = parse(localDescription.description);
            String mid = sections.isEmpty() ? "0" : sections.get(0).mid;
            int port = nextPort.getAndIncrement();
            // One loopback host candidate is made and the configured ICE servers go unused. WebRTC
            // gathers host candidates on the device's network interfaces and server-reflexive or
            // relay candidates from its ICE servers.
            candidate = new IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + port
                    + " typ host generation 0 ufrag " + iceUfrag + " network-id 1");
            localCandidates.add(candidate);
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(candidate);
        synchronized (this) {
            iceGatheringState = IceGatheringState.COMPLETE;
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Returns false, as the real call does, when there is no remote description yet. */
    public boolean addIceCandidate(IceCandidate candidate) {
        checkPeerConnectionExists();
        synchronized (this) {
            if (remoteDescription == null || candidate == null || candidate.sdp == null) return false;
            // The candidate is stored without being parsed or matched to a section, whereas WebRTC
            // returns false for one it can't parse or place.
            remoteCandidates.add(candidate);
        }
        post(this::checkConnectivity);
        return true;
    }

    /** Both descriptions and a candidate on each side: the pair is taken as connected. */
    private void checkConnectivity() {
        IceCandidate local;
        IceCandidate remote;
        synchronized (this) {
            if (disposed || localDescription == null || remoteDescription == null
                    || localCandidates.isEmpty() || remoteCandidates.isEmpty()
                    || iceConnectionState != IceConnectionState.NEW) return;
            // No STUN checks are sent, whereas WebRTC reaches CONNECTED only after a connectivity
            // check on a candidate pair succeeds.
            iceConnectionState = IceConnectionState.CHECKING;
            local = localCandidates.get(0);
            remote = remoteCandidates.get(0);
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(local, remote, 0, "selected candidate pair"));
        synchronized (this) {
            if (disposed) return;
            iceConnectionState = IceConnectionState.CONNECTED;
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
        setConnectionState(PeerConnectionState.CONNECTED);
    }

    private void setConnectionState(PeerConnectionState state) {
        synchronized (this) {
            connectionState = state;
        }
        observer.onConnectionChange(state);
    }

    // ---- stats ----

    private volatile Integer maxBitrateBps = null;

    /** Bitrate limits for the whole connection, in bits per second; null leaves one unchanged. Only the maximum is kept here. */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        checkPeerConnectionExists();
        if (max != null) maxBitrateBps = max;
        // Always true here, whereas WebRTC passes all three limits to the native engine and
        // returns its result.
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        checkPeerConnectionExists();
        final RTCStatsReport report;
        synchronized (this) {
            // Byte, packet and frame counters are zero here, apart from the video source's frame
            // count. WebRTC fills the report from measured values and includes more stats types.
            long now = System.currentTimeMillis() * 1000L;
            Map<String, RTCStats> map = new LinkedHashMap<>();
            Map<String, Object> pc = new LinkedHashMap<>();
            pc.put("dataChannelsOpened", 0L);
            pc.put("dataChannelsClosed", 0L);
            map.put("P", new RTCStats(now, "peer-connection", "P", pc));
            Map<String, Object> transport = new LinkedHashMap<>();
            transport.put("bytesSent", 0L);
            transport.put("bytesReceived", 0L);
            transport.put("iceState", iceConnectionState.name().toLowerCase());
            transport.put("selectedCandidatePairChanges", iceConnectionState == IceConnectionState.CONNECTED ? 1L : 0L);
            map.put("T01", new RTCStats(now, "transport", "T01", transport));
            for (IceCandidate c : localCandidates) putCandidate(map, now, "local-candidate", c);
            for (IceCandidate c : remoteCandidates) putCandidate(map, now, "remote-candidate", c);
            int index = 0;
            for (RtpSender sender : senders) {
                MediaStreamTrack track = sender.track();
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("kind", sender.kind);
                out.put("packetsSent", 0L);
                out.put("bytesSent", 0L);
                if (track instanceof VideoTrack) {
                    out.put("framesEncoded", 0L);
                    Map<String, Object> source = new LinkedHashMap<>();
                    source.put("kind", "video");
                    source.put("trackIdentifier", track.id());
                    source.put("frames", ((VideoTrack) track).framesDelivered.get());
                    map.put("SV" + index, new RTCStats(now, "media-source", "SV" + index, source));
                }
                map.put("OT" + index, new RTCStats(now, "outbound-rtp", "OT" + index, out));
                index++;
            }
            index = 0;
            for (RtpTransceiver t : remoteTransceivers) {
                MediaStreamTrack track = t.getReceiver().track();
                Map<String, Object> in = new LinkedHashMap<>();
                in.put("kind", track.kind());
                in.put("trackIdentifier", track.id());
                in.put("mid", t.getMid());
                in.put("packetsReceived", 0L);
                in.put("bytesReceived", 0L);
                if (track instanceof VideoTrack) in.put("framesDecoded", 0L);
                map.put("IT" + index, new RTCStats(now, "inbound-rtp", "IT" + index, in));
                index++;
            }
            report = new RTCStatsReport(now, map);
        }
        post(() -> callback.onStatsDelivered(report));
    }

    private static void putCandidate(Map<String, RTCStats> map, long now, String type, IceCandidate c) {
        String[] f = c.sdp.split(" ");
        Map<String, Object> m = new LinkedHashMap<>();
        if (f.length > 7) {
            m.put("protocol", f[2]);
            m.put("address", f[4]);
            m.put("port", Integer.parseInt(f[5]));
            m.put("candidateType", f[7]);
        }
        String id = "I" + type.charAt(0) + map.size();
        map.put(id, new RTCStats(now, type, id, m));
    }

    // ---- close ----

    public void close() {
        boolean notify;
        synchronized (this) {
            notify = signalingState != SignalingState.CLOSED;
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
        }
        // These callbacks run on the caller's thread here, not through post, whereas WebRTC
        // delivers every observer callback on its signaling thread.
        if (notify) {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onStandardizedIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        }
    }

    public void dispose() {
        checkPeerConnectionExists();
        close();
        synchronized (this) {
            disposed = true;
            // Senders and transceivers are only dropped from the lists, not disposed. WebRTC's
            // dispose disposes each sender, receiver and transceiver before freeing the native
            // connection.
            senders.clear();
            remoteTransceivers.clear();
        }
    }
}
