// Stand-in for WebRTC's VideoSource (the native engine can't run here): frames given to its capturer observer go to the enabled tracks' sinks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each captured frame straight to the tracks in its list, unless disposed; WebRTC's
 * VideoSource passes frames to its native source instead.
 */
public class VideoSource extends MediaSource {
    private final boolean screencast;
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean capturerRunning;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturerRunning = success;
        }

        @Override
        public void onCapturerStopped() {
            capturerRunning = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (isDisposed()) return;
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource(boolean screencast) {
        this.screencast = screencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    @Override
    public void dispose() {
        tracks.clear();
        super.dispose();
    }
}
