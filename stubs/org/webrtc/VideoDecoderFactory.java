// Stand-in for WebRTC's VideoDecoderFactory (the native engine can't run here): names the codecs that may be received; it decodes nothing.
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
