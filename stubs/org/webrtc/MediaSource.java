// Stand-in for WebRTC's MediaSource (the native engine can't run here): a source that can be disposed once.
package org.webrtc;

public class MediaSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }
}
