/*
 * Frees a layer's GL objects and frame sinks in one pass. Because GLES20 calls need the GL thread,
 * it is meant to run there. It deletes the given textures, releases the preview renderer, both
 * framebuffers and the converter, then releases every sink and clears the map. Null inputs are
 * skipped.
 */
package app.webrtc;

import android.opengl.GLES20;

import java.util.Iterator;

import app.face.FrameSinkProcessor;

public final class ReleaseTask implements Runnable {
    public final BeautyRenderer layer;
    public final TextureFramebuffer program;
    public final int[] textures;
    public final PreviewRenderer buffer;
    public final I420Converter fence;
    public final TextureFramebuffer frameBuffer;

    public ReleaseTask(BeautyRenderer beautyRenderer, int[] textures, PreviewRenderer previewRenderer, TextureFramebuffer textureFramebuffer, TextureFramebuffer textureFramebuffer2, I420Converter i420Converter) {
        this.layer = beautyRenderer;
        this.textures = textures;
        this.buffer = previewRenderer;
        this.program = textureFramebuffer;
        this.frameBuffer = textureFramebuffer2;
        this.fence = i420Converter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BeautyRenderer beautyRenderer = this.layer;
        int[] textures = this.textures;
        PreviewRenderer previewRenderer = this.buffer;
        TextureFramebuffer textureFramebuffer = this.program;
        TextureFramebuffer textureFramebuffer2 = this.frameBuffer;
        I420Converter i420Converter = this.fence;
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        if (previewRenderer != null) {
            previewRenderer.release();
        }
        if (textureFramebuffer != null) {
            textureFramebuffer.release();
        }
        if (textureFramebuffer2 != null) {
            textureFramebuffer2.release();
        }
        if (i420Converter != null) {
            i420Converter.releaseAll();
        }
        // Holds the same map lock that LayerTask takes when it removes a sink.
        synchronized (beautyRenderer.sinks) {
            Iterator it = beautyRenderer.sinks.values().iterator();
            while (it.hasNext()) {
                ((FrameSinkProcessor) it.next()).release();
            }
            beautyRenderer.sinks.clear();
        }
    }
}
