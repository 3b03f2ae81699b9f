/*
 * Changes a layer's map of frame sinks. The two-argument constructor builds a FrameSinkProcessor
 * for the key and adds it through addSink. The three-argument constructor releases the sink for
 * the key and removes it. The third argument only selects that constructor; its value is never
 * read.
 */
package app.webrtc;

import app.face.FrameSinkProcessor;
import app.gl.CacheHolder;

public final class LayerTask implements Runnable {
    public final BeautyRenderer layer;
    public final int mode;
    public final String key;

    public LayerTask(BeautyRenderer beautyRenderer, String key) {
        this.mode = 1;
        this.layer = beautyRenderer;
        this.key = key;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BeautyRenderer beautyRenderer = this.layer;
                String str = this.key;
                // Locks the same map that ReleaseTask clears. A key with no sink does nothing.
                synchronized (beautyRenderer.sinks) {
                    FrameSinkProcessor frameSinkProcessor = (FrameSinkProcessor) beautyRenderer.sinks.get(str);
                    if (frameSinkProcessor != null) {
                        frameSinkProcessor.release();
                        beautyRenderer.sinks.remove(str);
                    }
                }
                break;
            default:
                BeautyRenderer target = this.layer;
                String sinkKey = this.key;
                FrameSinkProcessor processor;
                // The processor is built while the shared CacheHolder cache is locked.
                synchronized (CacheHolder.cache) {
                    processor = new FrameSinkProcessor(sinkKey, target.faceSource);
                }
                target.addSink(sinkKey, processor);
                break;
        }
    }

    public LayerTask(BeautyRenderer beautyRenderer, String key, String removeMarker) {
        this.mode = 0;
        this.layer = beautyRenderer;
        this.key = key;
    }
}
