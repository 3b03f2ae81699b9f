package app.webrtc;

import app.listeners.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.VideoTrack;

/**
 * The sending one-way connection of a call: it carries the local video and, when the session
 * sends audio, the microphone. The page creates the offer through nativeRTC_control("offer");
 * the answer comes back through nativeRTC_onMessage.
 */
public final class SenderPeer extends PeerBase {
    private static final List<String> STREAM_IDS = Collections.singletonList("ARDAMS");

    /** Set once an offer was asked for; a peer makes one offer only. */
    public boolean bitrateControlEnabled = false;
    /** Stored limit in kbps, applied once a local description exists. */
    public int maxBitrateKbps;
    /** Counts ICE state changes, so a stats request can say in which state it was made. */
    public int generation = 0;
    public RtpSender videoSender = null;
    public RtpSender audioSender = null;

    public SenderPeer(PeerConnectionFactory peerConnectionFactory, List iceServers, VideoTrack videoTrack, AudioTrack audioTrack, int bitrateKbps) {
        super("[BMD] BSenderPeer", peerConnectionFactory, iceServers);
        this.maxBitrateKbps = bitrateKbps;
        if (videoTrack != null) {
            this.videoSender = this.connection.addTrack(videoTrack, STREAM_IDS);
        }
        if (audioTrack != null) {
            this.audioSender = this.connection.addTrack(audioTrack, STREAM_IDS);
        }
    }

    /** Applies a maximum send bitrate in kbps; 0 or less removes nothing and sets nothing. */
    public final synchronized void setMaxBitrate(int kbps) {
        if (this.closed || kbps <= 0) {
            return;
        }
        this.maxBitrateKbps = kbps;
        try {
            this.connection.setBitrate(null, null, kbps * 1000);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    /** Sends another microphone track, or none with null, without a new offer. */
    public final synchronized void replaceAudioTrack(AudioTrack audioTrack) {
        if (this.closed) {
            return;
        }
        RtpSender sender = this.audioSender;
        if (sender != null) {
            sender.setTrack(audioTrack, false);
        } else if (audioTrack != null) {
            this.audioSender = this.connection.addTrack(audioTrack, STREAM_IDS);
        }
    }

    /**
     * Keeps, of the H264 payload types in the m=video line, only those sent with
     * packetization-mode=1; the other H264 payload types and their a= lines are removed.
     */
    public static String filterH264Payloads(SenderPeer peer, String sdp) {
        String[] lines = sdp.split("\r\n");
        ArrayList<String> h264 = new ArrayList<>();
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) H264/\\d+");
        for (String line : lines) {
            Matcher m = rtpmap.matcher(line);
            if (m.find()) {
                h264.add(m.group(1));
            }
        }
        ArrayList<String> drop = new ArrayList<>();
        for (String pt : h264) {
            boolean mode1 = false;
            for (String line : lines) {
                if (line.startsWith("a=fmtp:" + pt + " ") && line.contains("packetization-mode=1")) {
                    mode1 = true;
                }
            }
            if (!mode1) {
                drop.add(pt);
            }
        }
        if (drop.isEmpty() || drop.size() == h264.size()) {
            return sdp;
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            String kept = line;
            if (line.startsWith("m=video ")) {
                String[] parts = line.split(" ");
                StringBuilder m = new StringBuilder();
                for (int i = 0; i < parts.length; i++) {
                    if (i >= 3 && drop.contains(parts[i])) {
                        continue;
                    }
                    if (m.length() > 0) {
                        m.append(' ');
                    }
                    m.append(parts[i]);
                }
                kept = m.toString();
            } else {
                boolean dropLine = false;
                for (String pt : drop) {
                    if (line.startsWith("a=rtpmap:" + pt + " ") || line.startsWith("a=fmtp:" + pt + " ") || line.startsWith("a=rtcp-fb:" + pt + " ")) {
                        dropLine = true;
                    }
                }
                if (dropLine) {
                    continue;
                }
            }
            out.append(kept).append("\r\n");
        }
        return out.toString();
    }

    /**
     * Adds a bitrate to the fmtp line of each payload type of the codec: x-google-start-bitrate
     * (kbps) for video, maxaveragebitrate (bps) for audio. A payload type without an fmtp line gets
     * one after its rtpmap line.
     */
    public static String setFmtpBitrate(SenderPeer peer, String sdp, String codec, boolean isVideo, int kbps) {
        String param = isVideo ? "x-google-start-bitrate=" + kbps : "maxaveragebitrate=" + (kbps * 1000);
        String[] lines = sdp.split("\r\n");
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(?:/\\d+)+");
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            out.add(line);
            Matcher m = rtpmap.matcher(line);
            if (!m.find()) {
                continue;
            }
            String prefix = "a=fmtp:" + m.group(1) + " ";
            boolean found = false;
            for (int j = 0; j < lines.length; j++) {
                if (lines[j].startsWith(prefix)) {
                    found = true;
                    if (!lines[j].contains(param.substring(0, param.indexOf('=') + 1))) {
                        lines[j] = lines[j] + ";" + param;
                    }
                }
            }
            if (!found) {
                out.add(prefix + param);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String line : out) {
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidate(IceCandidate iceCandidate) {
        // Each local candidate is sent as JSON under the kind "candidate".
        PeerBase.sendMessage("candidate", this.logger.toJson(iceCandidate));
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final synchronized void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        this.generation++;
        MediaUtils.logDebug(this.tag + " ice " + iceConnectionState);
    }
}
