/*
 * One streaming result: a list of SpeechRecognitionAlternative candidates, a final flag and a
 * float stability. The getters read the list and flag directly; getFirstAlternative needs at least
 * one element, so callers compare getAlternativesCount against 0 first. l answers the usual
 * requests, with common.MessageBuilder as the builder.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.c1;
import com.google.protobuf.d0_2;
import com.google.protobuf.d1_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import common.MessageBuilder;
import v.AlignmentMode;

public final class StreamingRecognitionResult extends y_2 {
    public static final int ALTERNATIVES_FIELD_NUMBER = 1;
    public static final int IS_FINAL_FIELD_NUMBER = 2;
    public static final int STABILITY_FIELD_NUMBER = 3;
    private static final StreamingRecognitionResult DEFAULT_INSTANCE = new StreamingRecognitionResult();
    private static volatile a1 PARSER;
    /**
     * Its elements are SpeechRecognitionAlternative messages, as the class literal after
     * "alternatives_" in the layout array shows.
     */
    private d0_2 alternatives_ = c1.d;
    private boolean isFinal_;
    private float stability_;

    static {
        y_2.t(StreamingRecognitionResult.class, DEFAULT_INSTANCE);
    }

    /**
     * Reads index 0 and casts it; with a count of 0 there is no element to return, so check
     * getAlternativesCount first.
     */
    public final SpeechRecognitionAlternative getFirstAlternative() {
        return (SpeechRecognitionAlternative) alternatives_.get(0);
    }

    /**
     * A count of 0 means getFirstAlternative has no element to read.
     */
    public final int getAlternativesCount() {
        return alternatives_.size();
    }

    public final boolean isFinal() {
        return isFinal_;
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
                // The class literal sits right after the list field it types, ahead of the two
                // scalar fields.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"alternatives_", SpeechRecognitionAlternative.class, "isFinal_", "stability_"});
            case 3:
                return new StreamingRecognitionResult();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The parser is created at most once per class under the class lock and then
                // returned on every later call.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (StreamingRecognitionResult.class) {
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
