package app.bridge2;

import app.webrtc.BeautyRenderer;

/**
 * Frame grab of one video slot (the page's requestCapture2): slot 0 is my video, 1 the other
 * side's. start asks the layer for its next frame; ActionDispatcher kind 3 turns that frame into
 * the "normal" picture (left x top, 0 = the frame's own size, top 0 = keep the aspect, JPEG
 * quality level) and, when right and bottom are set, a "small" one, and sends
 * AndroidHandler.OnScreenCapture2. left is -1 while no grab is pending.
 */
public final class ScanSession {
    public final BeautyRenderer host;
    public final int slotIndex;
    public int left = -1;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int level = 0;
    /** A video-ready wait is armed on the layer (requestVideoReady). */
    public boolean active = false;

    public ScanSession(BeautyRenderer host, int slotIndex) {
        this.host = host;
        this.slotIndex = slotIndex;
    }

    public final synchronized void start(int width, int height, int smallWidth, int smallHeight, boolean mirror, int quality) {
        this.left = Math.max(width, 0);
        this.top = Math.max(height, 0);
        this.right = smallWidth;
        this.bottom = smallHeight;
        this.level = quality;
        this.host.setCapture(new ActionDispatcher(this, 3), this.left, this.top, mirror);
    }

    /**
     * Arms the layer's video-ready listener: the wait ends when the layer next draws a frame. The
     * page is sent nothing here; what it learns of the ready video is not in this code.
     */
    public final synchronized void prepareVideo() {
        this.active = true;
        this.host.setVideoReadyListener(this::onVideoReady);
    }

    /** The layer drew a frame: the wait is over. */
    public final synchronized void onVideoReady() {
        this.active = false;
    }

    /** Drops the video-ready wait. */
    public final synchronized void deactivate() {
        this.host.setVideoReadyListener(null);
        this.active = false;
    }

    /** Drops a pending grab. */
    public final synchronized void reset() {
        this.host.setCapture(null, 0, 0, false);
        this.left = -1;
    }
}
