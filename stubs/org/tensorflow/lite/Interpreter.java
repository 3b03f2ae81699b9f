// Stand-in for TensorFlow Lite's Interpreter (its native runtime can't run here): loads and checks the model bytes, but has no
// inference engine, so run() fails with IllegalStateException instead of giving outputs it did not compute.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter implements AutoCloseable {
    public static class Options {
    }

    private final byte[] model;
    private boolean closed;

    /** The model must be a TFLite flatbuffer (file identifier "TFL3" at bytes 4..7). */
    public Interpreter(ByteBuffer modelBuffer, Options options) {
        if (modelBuffer == null) throw new IllegalArgumentException("Model ByteBuffer should be either a MappedByteBuffer or a direct ByteBuffer");
        ByteBuffer view = modelBuffer.duplicate();
        view.rewind();
        model = new byte[view.remaining()];
        view.get(model);
        if (model.length < 8 || model[4] != 'T' || model[5] != 'F' || model[6] != 'L' || model[7] != '3') {
            throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        }
    }

    public void run(Object input, Object output) {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        if (input == null || output == null) throw new IllegalArgumentException("Input and output must not be null");
        throw new IllegalStateException("TFLite stand-in: no inference engine here; the " + model.length + "-byte model was not run");
    }

    @Override
    public void close() {
        closed = true;
    }
}
