package app.webrtc;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Sits between the call camera and its video source. While enabled, captured frames go on to the
 * source, and the layer that watches the local video track (sink) sees them there;
 * RtcCallSession.createVideoTrack moves that sink when the track changes. While the gate is shut,
 * or no sink watches a track, frames go straight to the local sink (the preview layer), so the
 * preview goes on and a layer never gets a frame twice.
 */
public final class GatedCapturerObserver implements CapturerObserver {
    public final CapturerObserver target;
    public volatile boolean enabled = true;
    public boolean disposed = false;
    public VideoTrack videoTrack = null;
    public VideoSink sink = null;
    public boolean sinkDetached = false;
    public volatile VideoSink localSink = null;

    public GatedCapturerObserver(CapturerObserver target) {
        this.target = target;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Attaches the sink to the current track, taking the previous sink off it. */
    public final synchronized void setSink(VideoSink newSink) {
        if (this.disposed || this.sink == newSink) {
            return;
        }
        VideoTrack track = this.videoTrack;
        if (track != null && !this.sinkDetached) {
            if (this.sink != null) {
                try {
                    track.removeSink(this.sink);
                } catch (Throwable ignored) {
                }
            }
            if (newSink != null) {
                try {
                    track.addSink(newSink);
                } catch (Throwable ignored) {
                }
            }
        }
        this.sink = newSink;
    }

    public final void setLocalSink(VideoSink newSink) {
        this.localSink = newSink;
    }

    /** Takes the sink off the track for good; later calls change nothing. */
    public final synchronized void dispose() {
        if (this.disposed) {
            return;
        }
        VideoTrack track = this.videoTrack;
        if (track != null && this.sink != null && !this.sinkDetached) {
            try {
                track.removeSink(this.sink);
            } catch (Throwable ignored) {
            }
        }
        this.sinkDetached = true;
        this.disposed = true;
        this.videoTrack = null;
        this.localSink = null;
    }

    @Override
    public final void onCapturerStarted(boolean success) {
        this.target.onCapturerStarted(success);
    }

    @Override
    public final void onCapturerStopped() {
        this.target.onCapturerStopped();
    }

    @Override
    public final void onFrameCaptured(VideoFrame frame) {
        boolean forward = this.enabled && !this.disposed;
        boolean watched;
        synchronized (this) {
            watched = this.sink != null && this.videoTrack != null && !this.sinkDetached;
        }
        if (forward) {
            this.target.onFrameCaptured(frame);
        }
        VideoSink preview = this.localSink;
        if (preview != null && (!forward || !watched)) {
            preview.onFrame(frame);
        }
    }
}
