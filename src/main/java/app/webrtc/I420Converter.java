package app.webrtc;

import java.util.ArrayList;

/**
 * The I420 conversions a layer still holds; ReleaseTask frees them all when the layer's GL
 * resources go.
 */
public final class I420Converter {
    public final ArrayList<I420Frame> frames = new ArrayList<>();

    public final synchronized void releaseAll() {
        for (I420Frame frame : frames) {
            frame.release();
        }
        frames.clear();
    }
}
