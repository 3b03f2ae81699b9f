/*
 * Builder type returned by RecognitionConfig.newBuilder; it only forwards the given message to
 * w_2.
 */
package speech;

import com.google.protobuf.w_2;
import com.google.protobuf.y_2;

public final class RecognitionConfigBuilder extends w_2 {
    public RecognitionConfigBuilder(y_2 instance) {
        super(instance);
    }
}
