// Stand-in for WebRTC's DefaultVideoDecoderFactory (the native engine can't run here): lists VP8, VP9 and H264; no decoder is made.
package org.webrtc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * Ignores the EGL context, whereas WebRTC's factory passes it to its hardware decoders.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }

    static Map<String, String> h264Params(String profileLevelId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("level-asymmetry-allowed", "1");
        params.put("packetization-mode", "1");
        params.put("profile-level-id", profileLevelId);
        return params;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[] {
                new VideoCodecInfo("VP8", new HashMap<>()),
                new VideoCodecInfo("VP9", new HashMap<>()),
                new VideoCodecInfo("H264", h264Params("640c1f")),
                new VideoCodecInfo("H264", h264Params("42e01f")),
        };
    }
}
