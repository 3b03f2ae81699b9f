package app.webrtc;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

/**
 * Main-thread work of the GL video view. Kind 0: gives the GLSurfaceView the size the renderer
 * chose (width x height), no larger on its longer side than the page's maxSize. The layout pass
 * that follows ends the resize (LayoutListener kind 4).
 */
public final class RenderTask implements Runnable {
    public final GlRenderer renderer;
    public final int width;
    public final int height;
    public final int kind;

    public RenderTask(GlRenderer renderer, int width, int height, int kind) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                GlRenderer r = this.renderer;
                GLSurfaceView view = r.glView;
                if (r.released || view == null) {
                    return;
                }
                int w = this.width;
                int h = this.height;
                int limit = r.maxSize;
                int longer = Math.max(w, h);
                if (limit > 0 && longer > limit) {
                    w = (int) ((long) w * limit / longer);
                    h = (int) ((long) h * limit / longer);
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null || (params.width == w && params.height == h)) {
                    synchronized (r) {
                        r.sizeChanged = false;
                    }
                    return;
                }
                params.width = w;
                params.height = h;
                view.setLayoutParams(params);
                return;
            }
        }
    }
}
