// Stand-in for WebRTC's VideoTrack (the native engine can't run here): passes its source's frames to its sinks while enabled, and counts them.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    final VideoSource source;
    final AtomicLong framesDelivered = new AtomicLong();

    VideoTrack(String id, VideoSource source) {
        super(id, VIDEO_TRACK_KIND);
        this.source = source;
        if (source != null) source.tracks.add(this);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        if (isDisposed()) throw new IllegalStateException("MediaStreamTrack has been disposed.");
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        if (isDisposed()) throw new IllegalStateException("MediaStreamTrack has been disposed.");
        sinks.remove(sink);
    }

    /**
     * Absent from WebRTC, where frames reach sinks through native code; here a frame is dropped
     * when disabled or disposed, else counted and passed to each sink in turn.
     */
    void deliver(VideoFrame frame) {
        if (isDisposed() || !enabled()) return;
        framesDelivered.incrementAndGet();
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sinks.clear();
        if (source != null) source.tracks.remove(this);
    }
}
