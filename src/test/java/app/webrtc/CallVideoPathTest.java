/*
 * Exercises the send side of a call's video. GatedCapturerObserver wraps a VideoSource's capturer
 * observer and passes captured frames to a send sink and a local preview sink while enabled.
 * VideoStatsSink keeps static frame counters for the current track that count only while enabled.
 * Both tests build a real PeerConnectionFactory on the application context.
 */
package app.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.JavaI420Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.base.BaseApplication;

/** The call camera's gate and the send-side frame count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CallVideoPathTest {

    /**
     * Keeps every frame it is given, so a list's size is the number of deliveries.
     */
    private static final class CountingSink implements VideoSink {
        final List<VideoFrame> frames = new ArrayList<>();

        @Override
        public void onFrame(VideoFrame frame) {
            frames.add(frame);
        }
    }

    private static PeerConnectionFactory factory() {
        // Initialization runs on each call, before the factory is built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        return PeerConnectionFactory.builder().createPeerConnectionFactory();
    }

    private static VideoFrame frame(long ts) {
        // A 4x4 I420 frame with rotation 0 and the given timestamp.
        return new VideoFrame(JavaI420Buffer.allocate(4, 4), 0, ts);
    }

    @Test
    public void gateForwardsWhileEnabledAndPreviewSeesEachFrameOnce() {
        PeerConnectionFactory f = factory();
        VideoSource source = f.createVideoSource(false);
        VideoTrack track = f.createVideoTrack("v", source);
        GatedCapturerObserver gate = new GatedCapturerObserver(source.getCapturerObserver());
        CountingSink layer = new CountingSink();
        // The same sink serves as both the send sink and the local sink. One entry per frame
        // therefore shows the frame reached it once, not twice.
        gate.videoTrack = track;
        gate.setSink(layer);
        gate.setLocalSink(layer);

        gate.onFrameCaptured(frame(1));
        assertEquals(1, layer.frames.size());

        gate.setEnabled(false);
        gate.onFrameCaptured(frame(2));
        // Shut gate: nothing is sent, the preview still gets the frame.
        assertEquals(2, layer.frames.size());

        // After dispose, frames reach neither sink.
        gate.dispose();
        gate.onFrameCaptured(frame(3));
        assertEquals(2, layer.frames.size());
    }

    @Test
    public void statsSinkCountsTrackFramesOnlyWhileEnabled() {
        PeerConnectionFactory f = factory();
        VideoSource source = f.createVideoSource(false);
        VideoTrack track = f.createVideoTrack("v", source);
        // Attaches the stats sink to this track. onTrackSet(null) at the end detaches it, so this
        // static state does not carry into other tests.
        VideoStatsSink.onTrackSet(track);
        // enabled is switched and applied while holding the class lock.
        synchronized (VideoStatsSink.class) {
            VideoStatsSink.enabled = true;
            VideoStatsSink.apply();
        }
        source.getCapturerObserver().onFrameCaptured(frame(5));
        // A frame with timestamp 0 counts as a track frame and also in zeroTimestampCount: 2
        // frames, 1 of them zero.
        source.getCapturerObserver().onFrameCaptured(frame(0));
        assertEquals(2L, VideoStatsSink.trackFrameCount.get());
        assertEquals(1L, VideoStatsSink.zeroTimestampCount.get());

        synchronized (VideoStatsSink.class) {
            VideoStatsSink.enabled = false;
            VideoStatsSink.apply();
        }
        source.getCapturerObserver().onFrameCaptured(frame(6));
        // Disabling resets the count to 0, and frame 6 is not counted.
        assertEquals(0L, VideoStatsSink.trackFrameCount.get());
        assertNotNull(VideoStatsSink.generation);
        VideoStatsSink.onTrackSet(null);
    }
}
