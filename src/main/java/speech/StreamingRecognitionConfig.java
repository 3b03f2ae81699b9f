/*
 * Streaming settings: a nested RecognitionConfig plus flags for single-utterance and
 * interim-result behaviour. The static setters write a given instance directly, and the two flag
 * setters can only turn a flag on. The result is meant to be placed into a
 * StreamingRecognizeRequest through its setStreamingConfig method, and l answers the same requests
 * as the other messages here, using StreamingRecognitionConfigBuilder as its builder.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.d1_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import v.AlignmentMode;

public final class StreamingRecognitionConfig extends y_2 {
    public static final int CONFIG_FIELD_NUMBER = 1;
    public static final int SINGLE_UTTERANCE_FIELD_NUMBER = 2;
    public static final int INTERIM_RESULTS_FIELD_NUMBER = 3;
    private static final StreamingRecognitionConfig DEFAULT_INSTANCE = new StreamingRecognitionConfig();
    private static volatile a1 PARSER;
    /**
     * Null until setConfig is called, since no initializer is given.
     */
    private RecognitionConfig config_;
    private boolean singleUtterance_;
    private boolean interimResults_;

    static {
        y_2.t(StreamingRecognitionConfig.class, DEFAULT_INSTANCE);
    }

    /**
     * Stores the reference itself, so later changes to that RecognitionConfig object appear
     * through this message as well.
     */
    public static void setConfig(StreamingRecognitionConfig config, RecognitionConfig recognitionConfig) {
        config.config_ = recognitionConfig;
    }

    /**
     * Always stores true; this class has no method that clears the flag.
     */
    public static void setInterimResults(StreamingRecognitionConfig config) {
        config.interimResults_ = true;
    }

    /**
     * Like setInterimResults, this can only set the flag to true.
     */
    public static void setSingleUtterance(StreamingRecognitionConfig config) {
        config.singleUtterance_ = true;
    }

    /**
     * The cast succeeds only while k() returns a StreamingRecognitionConfigBuilder, the type built
     * in case 4 of l.
     */
    public static StreamingRecognitionConfigBuilder newBuilder() {
        return (StreamingRecognitionConfigBuilder) DEFAULT_INSTANCE.k();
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
                // Names are listed in field-number order 1 to 3 and must match the Java field
                // names exactly.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"config_", "singleUtterance_", "interimResults_"});
            case 3:
                return new StreamingRecognitionConfig();
            case 4:
                return new StreamingRecognitionConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // A null read leads to the synchronized block, where the second read stops a
                // duplicate x_2 from being created.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (StreamingRecognitionConfig.class) {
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
