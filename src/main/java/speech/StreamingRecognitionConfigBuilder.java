/*
 * Builder type returned by StreamingRecognitionConfig.newBuilder; it only forwards the given
 * message to w_2.
 */
package speech;

import com.google.protobuf.w_2;
import com.google.protobuf.y_2;

public final class StreamingRecognitionConfigBuilder extends w_2 {
    public StreamingRecognitionConfigBuilder(y_2 message) {
        super(message);
    }
}
