/*
 * One response of a streaming call: an optional error, a list of StreamingRecognitionResult
 * entries and a speech event type held as an int. getResultsCount and getFirstResult read the
 * list, and the first only works when the count is above 0. getDefaultInstance exposes the shared
 * default instance, and l answers the usual requests with common.MessageBuilder as the builder.
 */
package speech;

import a2.RenderContext;

import com.google.protobuf.a1;
import com.google.protobuf.c1;
import com.google.protobuf.d0_2;
import com.google.protobuf.d1_2;
import com.google.protobuf.x_2;
import com.google.protobuf.y_2;
import common.ErrorStatus;
import common.MessageBuilder;
import v.AlignmentMode;

public final class StreamingRecognizeResponse extends y_2 {
    public static final int ERROR_FIELD_NUMBER = 1;
    public static final int RESULTS_FIELD_NUMBER = 2;
    /**
     * Field number 3 has no constant here, so the event type uses 4.
     */
    public static final int SPEECH_EVENT_TYPE_FIELD_NUMBER = 4;
    private static final StreamingRecognizeResponse DEFAULT_INSTANCE = new StreamingRecognizeResponse();
    private static volatile a1 PARSER;
    /**
     * Null unless a value is supplied, since no initializer is given and nothing in this class
     * assigns it.
     */
    private ErrorStatus error_;
    private d0_2 results_ = c1.d;
    private int speechEventType_;

    static {
        y_2.t(StreamingRecognizeResponse.class, DEFAULT_INSTANCE);
    }

    /**
     * Returns the one instance shared across the class; it is also the object stored in the static
     * block and wrapped by the parser.
     */
    public static StreamingRecognizeResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Index 0 exists only when getResultsCount() is above 0, so check the count before calling.
     */
    public final StreamingRecognitionResult getFirstResult() {
        return (StreamingRecognitionResult) results_.get(0);
    }

    public final int getResultsCount() {
        return results_.size();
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
                // StreamingRecognitionResult.class comes right after "results_", the list it
                // types; the names follow field-number order.
                return new d1_2(DEFAULT_INSTANCE, "", new Object[] {"error_", "results_", StreamingRecognitionResult.class, "speechEventType_"});
            case 3:
                return new StreamingRecognizeResponse();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // One x_2 per class, created lazily under the class lock.
                a1 parser = PARSER;
                if (parser == null) {
                    synchronized (StreamingRecognizeResponse.class) {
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
