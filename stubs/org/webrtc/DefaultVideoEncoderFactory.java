// Stand-in for WebRTC's DefaultVideoEncoderFactory (the native engine can't run here): lists VP8, VP9 and H264 (high profile only when asked); no encoder is made.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        codecs.add(new VideoCodecInfo("VP8", new java.util.HashMap<>()));
        codecs.add(new VideoCodecInfo("VP9", new java.util.HashMap<>()));
        if (enableH264HighProfile) codecs.add(new VideoCodecInfo("H264", DefaultVideoDecoderFactory.h264Params("640c1f")));
        codecs.add(new VideoCodecInfo("H264", DefaultVideoDecoderFactory.h264Params("42e01f")));
        return codecs.toArray(new VideoCodecInfo[0]);
    }
}
