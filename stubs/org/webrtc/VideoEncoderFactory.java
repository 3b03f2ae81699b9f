// Stand-in for WebRTC's VideoEncoderFactory (the native engine can't run here): names the codecs that may be sent; it encodes nothing.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
