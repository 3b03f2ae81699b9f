// Stand-in for TensorFlow Lite's Interpreter (its native runtime can't run here): loads and checks the model bytes,
// but can't execute the model's graph. run() instead does a plain fixed computation in the shape of a YOLO detector's
// output [1][4 + classes][anchors]: the anchors are the cells of the stride 8, 16 and 32 grids over the square RGB
// input (floats 0..1), each anchor's box is its cell (centre x, centre y, width, height in input pixels), and every
// class score is the share of the cell's pixels in a common skin-tone range (R > 95, G > 40, B > 20, R > G, R > B,
// R - min(G, B) > 15). So the caller's own decoding, scaling, thresholds and boxes run on a real, simple answer.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class Interpreter implements AutoCloseable {
    public static class Options {
    }

    private static final int[] STRIDES = {8, 16, 32};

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

    /** input: a FloatBuffer of size x size x 3 (RGB); output: float[1][rows][anchors], rows = 4 + classes. */
    public void run(Object input, Object output) {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        if (input == null || output == null) throw new IllegalArgumentException("Input and output must not be null");
        FloatBuffer in = ((FloatBuffer) input).duplicate();
        in.rewind();
        float[][] out = ((float[][][]) output)[0];
        int size = (int) Math.round(Math.sqrt(in.remaining() / 3.0));
        int anchor = 0;
        for (int stride : STRIDES) {
            for (int gy = 0; gy < size / stride; gy++) {
                for (int gx = 0; gx < size / stride; gx++, anchor++) {
                    int skin = 0;
                    for (int y = gy * stride; y < (gy + 1) * stride; y++) {
                        for (int x = gx * stride; x < (gx + 1) * stride; x++) {
                            int i = (y * size + x) * 3;
                            float r = in.get(i) * 255f, g = in.get(i + 1) * 255f, b = in.get(i + 2) * 255f;
                            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) skin++;
                        }
                    }
                    if (anchor >= out[0].length) throw new IllegalArgumentException("Output has fewer anchors than the input's grids");
                    out[0][anchor] = (gx + 0.5f) * stride;
                    out[1][anchor] = (gy + 0.5f) * stride;
                    out[2][anchor] = stride;
                    out[3][anchor] = stride;
                    for (int row = 4; row < out.length; row++) out[row][anchor] = skin / (float) (stride * stride);
                }
            }
        }
        if (anchor != out[0].length) throw new IllegalArgumentException("Output has more anchors than the input's grids");
    }

    @Override
    public void close() {
        closed = true;
    }
}
