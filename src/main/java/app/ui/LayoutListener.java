package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import app.webrtc.GlRenderer;

/**
 * Layout listener of the screen. Kind 4: the root view around the GL video view was laid out;
 * its size becomes the GlRenderer's target frame size, a pending resize is over, and the layers
 * are drawn again.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int kind;

    public LayoutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            default: {
                GlRenderer renderer = (GlRenderer) this.target;
                if (renderer.released || renderer.glView == null) {
                    return;
                }
                View root = renderer.glView.getRootView();
                int width = root.getWidth();
                int height = root.getHeight();
                if (width <= 0 || height <= 0) {
                    return;
                }
                synchronized (renderer) {
                    renderer.frameWidth = width;
                    renderer.frameHeight = height;
                    renderer.sizeChanged = false;
                    renderer.needsRedraw = true;
                }
                renderer.requestFrame();
                return;
            }
        }
    }
}
