package bridge;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The landmark buffer that the face/gesture detectors read: interleaved x, y floats, so landmark
 * n starts at float 2n. The detectors share it and move its position while reading.
 */
public final class BridgeTask {
    public final Buffer buffer;

    public BridgeTask(FloatBuffer buffer) {
        this.buffer = buffer;
    }
}
