/*
 * Message holding one list of phrases, with no setters or getters of its own; its l method returns
 * the same kinds of objects as the other messages here, but its builder case uses the shared
 * common.MessageBuilder instead of a class of its own.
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

public final class SpeechContext extends y_2 {
    public static final int PHRASES_FIELD_NUMBER = 1;
    private static final SpeechContext DEFAULT_INSTANCE = new SpeechContext();
    private static volatile a1 PARSER;
    /**
     * Starts as the shared c1.d value; no method in this class assigns it afterwards.
     */
    private d0_2 phrases_ = c1.d;

    static {
        y_2.t(SpeechContext.class, DEFAULT_INSTANCE);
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
                // The only field name listed is "phrases_", so renaming the field requires
                // renaming this string as well.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"phrases_"});
            case 3:
                return new SpeechContext();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Same double-checked pattern as the other messages: one x_2 per class, created
                // under the class lock and published through the volatile field.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (SpeechContext.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new x_2(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
        // Any mapped value outside 0 to 6 ends here.
        RenderContext.throwUnsupported();
        return null;
    }
}
