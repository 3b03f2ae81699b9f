/*
 * One message of a streaming call, carrying either the streaming configuration or a chunk of
 * audio, never both. The two share one Object slot, and a case number records which one is held.
 * Each setter replaces whatever was there before: calling setStreamingConfig and then
 * setAudioContent leaves case 2 with only the audio. l answers the usual requests, with
 * StreamingRecognizeRequestBuilder as the builder.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.d1_2;
import com.google.protobuf.g_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import v.AlignmentMode;

public final class StreamingRecognizeRequest extends y_2 {
    public static final int STREAMING_CONFIG_FIELD_NUMBER = 1;
    public static final int AUDIO_CONTENT_FIELD_NUMBER = 2;
    private static final StreamingRecognizeRequest DEFAULT_INSTANCE = new StreamingRecognizeRequest();
    private static volatile a1 PARSER;
    /**
     * Holds a StreamingRecognitionConfig when the case is 1 and a g_2 when it is 2; read it only
     * after checking streamingRequestCase_.
     */
    private Object streamingRequest_;
    /**
     * 0 means nothing is set; 1 and 2 match the STREAMING_CONFIG and AUDIO_CONTENT field numbers.
     */
    private int streamingRequestCase_ = 0;

    static {
        y_2.t(StreamingRecognizeRequest.class, DEFAULT_INSTANCE);
    }

    /**
     * Sets the case before the value; within one thread this order does not matter, because both
     * writes finish before the method returns.
     */
    public static void setAudioContent(StreamingRecognizeRequest request, g_2 audioContent) {
        request.streamingRequestCase_ = 2;
        request.streamingRequest_ = audioContent;
    }

    /**
     * Overwrites any audio stored earlier, because both choices share streamingRequest_.
     */
    public static void setStreamingConfig(StreamingRecognizeRequest request, StreamingRecognitionConfig streamingConfig) {
        request.streamingRequest_ = streamingConfig;
        request.streamingRequestCase_ = 1;
    }

    public static StreamingRecognizeRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static StreamingRecognizeRequestBuilder newBuilder() {
        return (StreamingRecognizeRequestBuilder) DEFAULT_INSTANCE.k();
    }

    // Answers the lite runtime's requests: initialized flag, message info, new instance, builder, default instance, parser.
    @Override
    public final Object l(int type) {
        switch (AlignmentMode.forNumber(type)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The slot and case fields come first, followed by the class used when the slot
                // holds the configuration.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"streamingRequest_", "streamingRequestCase_", StreamingRecognitionConfig.class});
            case 3:
                return new StreamingRecognizeRequest();
            case 4:
                return new StreamingRecognizeRequestBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The double-checked read keeps locking off the common path once PARSER is set.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (StreamingRecognizeRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new x_2(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
        RenderContext.throwUnsupported();
        return null;
    }
}
