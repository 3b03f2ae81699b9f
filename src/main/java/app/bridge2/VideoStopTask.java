/*
 * Stops both splash videos by pausing them and then stopping playback. Mode 0 catches any
 * exception, logs it and reposts itself in mode 1 to the main thread. Mode 1 repeats the same
 * steps without a catch.
 */
package app.bridge2;

import android.widget.VideoView;

import app.listeners.MediaUtils;
import vixr.bermuda.MyApplication;

public final class VideoStopTask implements Runnable {
    public final int mode;
    public final VideoView firstVideo;
    public final VideoView secondVideo;

    public VideoStopTask(VideoView firstVideo, VideoView secondVideo, int mode) {
        this.mode = mode;
        this.firstVideo = firstVideo;
        this.secondVideo = secondVideo;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VideoView firstVideo = this.firstVideo;
                VideoView secondVideo = this.secondVideo;
                // If firstVideo throws, secondVideo is not stopped in this attempt; the retry
                // covers both again from the start.
                try {
                    firstVideo.pause();
                    firstVideo.stopPlayback();
                    secondVideo.pause();
                    secondVideo.stopPlayback();
                } catch (Exception e) {
                    MediaUtils.logException(e);
                    // retry the stop on the main thread
                    MyApplication.runOnMainThread(new VideoStopTask(firstVideo, secondVideo, 1));
                    break;
                }
                break;
            default:
                // Mode 1 lets exceptions propagate to whatever runs the task, so there is no
                // further retry.
                VideoView videoView2 = this.firstVideo;
                videoView2.pause();
                videoView2.stopPlayback();
                VideoView videoView22 = this.secondVideo;
                videoView22.pause();
                videoView22.stopPlayback();
        }
    }
}
