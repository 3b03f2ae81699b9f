/*
 * Holds one candidate transcription: its text, a float confidence and a list of WordInfo entries
 * for the words. getTranscript is the only accessor, and nothing in the class assigns these fields
 * after construction. l returns its layout, instances, a common.MessageBuilder, the default
 * instance or the lazily created parser.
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

public final class SpeechRecognitionAlternative extends y_2 {
    public static final int TRANSCRIPT_FIELD_NUMBER = 1;
    public static final int CONFIDENCE_FIELD_NUMBER = 2;
    public static final int WORDS_FIELD_NUMBER = 3;
    private static final SpeechRecognitionAlternative DEFAULT_INSTANCE = new SpeechRecognitionAlternative();
    private static volatile a1 PARSER;
    private String transcript_ = "";
    /**
     * A float field left unset stays 0.0f, so a zero confidence cannot be told apart from one that
     * was never set.
     */
    private float confidence_;
    /**
     * Its elements are WordInfo messages, as the class literal placed after "words_" in the layout
     * array shows.
     */
    private d0_2 words_ = c1.d;

    static {
        y_2.t(SpeechRecognitionAlternative.class, DEFAULT_INSTANCE);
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
                // WordInfo.class follows "words_" because it types that list; the order of the
                // three names matches field numbers 1 to 3.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"transcript_", "confidence_", "words_", WordInfo.class});
            case 3:
                return new SpeechRecognitionAlternative();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The local copy means the volatile is read once on the common path, where PARSER
                // is already set.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (SpeechRecognitionAlternative.class) {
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

    /**
     * Returns the stored reference directly; on a new instance this is the initial empty string,
     * never null.
     */
    public final String getTranscript() {
        return transcript_;
    }
}
