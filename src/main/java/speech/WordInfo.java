/*
 * Timing and text for a single recognized word: a start time, an end time and the word itself.
 * There are no accessors, and nothing here assigns the fields after construction. l returns the
 * field layout, a new instance, a common.MessageBuilder, the default instance or a parser created
 * once and reused.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.d1_2;
import com.google.protobuf.o_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import common.MessageBuilder;
import v.AlignmentMode;

public final class WordInfo extends y_2 {
    public static final int START_TIME_FIELD_NUMBER = 1;
    public static final int END_TIME_FIELD_NUMBER = 2;
    public static final int WORD_FIELD_NUMBER = 3;
    private static final WordInfo DEFAULT_INSTANCE = new WordInfo();
    private static volatile a1 PARSER;
    /**
     * Both time fields are null until a value is supplied, because neither has an initializer.
     */
    private o_2 startTime_;
    private o_2 endTime_;
    private String word_ = "";

    static {
        y_2.t(WordInfo.class, DEFAULT_INSTANCE);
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
                // The three names follow field numbers 1 to 3 and must match the Java field names
                // exactly.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"startTime_", "endTime_", "word_"});
            case 3:
                return new WordInfo();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Reading the volatile into a local and checking it again under the lock ensures
                // only one x_2 is stored.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (WordInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new x_2(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
        // Reached for a mapped value outside 0 to 6; the return after it runs only if this call
        // returns normally.
        RenderContext.throwUnsupported();
        return null;
    }
}
