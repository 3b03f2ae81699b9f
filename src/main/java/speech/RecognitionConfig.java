/*
 * Holds the settings for one recognition request in plain instance fields, written by static
 * setters that take the target instance as their first argument. newBuilder casts the result of
 * DEFAULT_INSTANCE.k() to this package's builder type. The overridden l method is selected by an
 * int and returns a flag byte, null, the field layout, a new instance, a builder, the shared
 * default instance, or a parser created on first use and then reused.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.c1;
import com.google.protobuf.d0_2;
import com.google.protobuf.d1_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import v.AlignmentMode;

public final class RecognitionConfig extends y_2 {
    public static final int ENCODING_FIELD_NUMBER = 1;
    public static final int SAMPLE_RATE_HERTZ_FIELD_NUMBER = 2;
    public static final int LANGUAGE_CODE_FIELD_NUMBER = 3;
    public static final int MAX_ALTERNATIVES_FIELD_NUMBER = 4;
    public static final int PROFANITY_FILTER_FIELD_NUMBER = 5;
    public static final int SPEECH_CONTEXTS_FIELD_NUMBER = 6;
    /**
     * Field number 7 has no constant in this class, so this flag uses 8.
     */
    public static final int ENABLE_WORD_TIME_OFFSETS_FIELD_NUMBER = 8;
    /**
     * Static initializers run in textual order, so this is built before the static block below
     * passes it to y_2.t; every case of l that returns or wraps it relies on that.
     */
    private static final RecognitionConfig DEFAULT_INSTANCE = new RecognitionConfig();
    /**
     * Volatile so that a parser stored by one thread in l is seen fully built by threads that read
     * it without taking the lock.
     */
    private static volatile a1 PARSER;
    private int encoding_;
    private int sampleRateHertz_;
    private String languageCode_ = "";
    private int maxAlternatives_;
    private boolean profanityFilter_;
    /**
     * Starts as the shared c1.d value, which every list field in these message classes also starts
     * from.
     */
    private d0_2 speechContexts_ = c1.d;
    private boolean enableWordTimeOffsets_;

    static {
        y_2.t(RecognitionConfig.class, DEFAULT_INSTANCE);
    }

    /**
     * Stores the enum's number rather than the enum because encoding_ is an int; any earlier value
     * is overwritten without a check.
     */
    public static void setLinear16Encoding(RecognitionConfig config) {
        config.encoding_ = AudioEncoding.LINEAR16.getNumber();
    }

    /**
     * Writes the reference as given, with no null or format check.
     */
    public static void setLanguageCode(RecognitionConfig config, String languageCode) {
        config.languageCode_ = languageCode;
    }

    /**
     * No range check is made, so zero or a negative rate is stored unchanged.
     */
    public static void setSampleRateHertz(RecognitionConfig config, int sampleRateHertz) {
        config.sampleRateHertz_ = sampleRateHertz;
    }

    /**
     * The cast throws ClassCastException if k() yields anything other than a
     * RecognitionConfigBuilder; case 4 of l constructs exactly that type.
     */
    public static RecognitionConfigBuilder newBuilder() {
        return (RecognitionConfigBuilder) DEFAULT_INSTANCE.k();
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
                // The strings match the Java field names and follow field-number order, with
                // SpeechContext.class right after the list it types, so renaming or reordering a
                // field means editing this array too.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"encoding_", "sampleRateHertz_", "languageCode_", "maxAlternatives_", "profanityFilter_", "speechContexts_", SpeechContext.class, "enableWordTimeOffsets_"});
            case 3:
                return new RecognitionConfig();
            case 4:
                return new RecognitionConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile is read once, the lock is taken only when
                // it is null, and a second check inside stops two racing threads from each
                // creating an x_2.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (RecognitionConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new x_2(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
        // Reached when the mapped value is not 0 to 6; the return below runs only if this call
        // returns normally.
        RenderContext.throwUnsupported();
        return null;
    }
}
