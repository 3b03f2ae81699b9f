/*
 * Owns one call's WebRTC media stack. The constructor initializes the peer-connection factory
 * globals, builds an audio device module with error and sample callbacks and a factory on top of
 * it, then sets up a capture thread and camera, the local video and audio tracks, and the ICE
 * server list, and finally starts a remote config fetch. A sending peer (peer) and a receiving
 * peer (recorder) are attached from outside; updateAudioConstraint rebuilds the local audio track
 * and swaps it into the sender. dispose detaches the remote tracks and asks each peer for final
 * stats, and pendingCount, closing and disposeScheduled together make sure the final cleanup task
 * is queued at most once on the shared executor.
 */
package app.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import analytics.AnalyticsHandle;

import animation.core.TaskRunnable;

import app.bridge2.DebugLog;
import app.bridge2.LogWriter;
import app.bridge2.TalkDetector;
import app.cache.CacheTask;
import app.cache.Dispatcher;
import app.listeners.MediaUtils;
import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;


import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import vixr.bermuda.MainActivity;

public final class RtcCallSession {
	
	/**
	 * Set up in the constructor as inactive and not talking, with an empty energy history and
	 * fixed threshold, window and ratio values.
	 */
	public final TalkDetector settings;

    public final BeautyRenderer localView;
    public final BeautyRenderer remoteView;

    /**
     * Once true, updateAudioConstraint and detachTrack return without changing anything.
     */
    public boolean closed = false;
	
    public final JavaAudioDeviceModule audioDeviceModule;
	public final PeerConnectionFactory peerConnectionFactory;
	/**
	 * Starts empty and is replaced as a whole by setIceServers, only when parsing yields at least
	 * one server.
	 */
	public ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
	
	public final CallCamera videoCapturer;
	public final SurfaceTextureHelper surfaceHelper;
	public VideoTrack localVideoTrack = null;
	public AudioSource audioSource = null;
	public AudioTrack localAudioTrack = null;
    /**
     * When true, updateAudioConstraint detaches the old local track from the sender and hands it
     * the rebuilt one.
     */
    public boolean sendAudio = true;
	public VideoTrack remoteVideoTrack = null;
    public AudioTrack remoteAudioTrack = null;
	
	public final MediaConstraints audioConstraints;
	
	public boolean ready = true;

    public int bitrate = 550;

    /**
     * dispose requests final stats from each peer and then sets these fields to null, so a second
     * dispose does not ask again.
     */
    public SenderPeer peer = null;
    public ReceiverPeer recorder = null;

    /**
     * Read once at the start of dispose; it decides whether stats handlers are created and whether
     * the native dispose script runs or an empty result is reported on statsKey.
     */
    public boolean nativeEnabled = false;
    /**
     * Cleared as soon as a result has been written on it, so each key is reported at most once.
     */
    public String statsKey = null;
    /**
     * Counts dispose steps still open: dispose adds one for itself and one for each peer whose
     * stats it requests, and each maybeFinishDispose call subtracts one.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Moves from false to true only once, so the final cleanup task is never queued twice.
     */
    public final AtomicBoolean disposeScheduled = new AtomicBoolean(false);
    /**
     * Must be true before maybeFinishDispose will queue the final cleanup, however low the count
     * falls.
     */
    public volatile boolean closing = false;

    // Peer info combined into the stats report
    public JSONObject localPeerInfo = null;
    public JSONObject remotePeerInfo = null;
    /**
     * Written by dispose before the sender's stats are requested and read by combinePeerInfo,
     * which may run on another thread.
     */
    public volatile JSONObject sendDiagnostics = null;
	
	public final CacheTask timeoutTask = new CacheTask(this, 28);
    public JavaAudioDeviceModule.SamplesReadyCallback samplesCallback = null;

	/**
	 * Static and single-threaded, so tasks from every session and from CameraSwitchListener run
	 * one at a time in the order they were submitted.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public volatile long startTime = 0;
	
	/**
	 * Static and shared by every session; dispose resets it to false before requesting the
	 * sender's stats.
	 */
	public static volatile boolean ignoreStats = false;
	public static volatile boolean enabled = true;
	/** Page setting (setSkipIdleSendFrame), shared by every session: skip sending frames that did not change. */
	public static volatile boolean skipIdleSendFrame = false;

    public final Gson serializer = new GsonBuilder().create();

	/**
	 * The order of steps matters: the factory globals are initialized before any factory is built,
	 * the capture helper exists before CallCamera, and createVideoTrack runs only after
	 * videoCapturer and localView are assigned, because it reads both.
	 */
	public RtcCallSession(final MainActivity activity, final BeautyRenderer localRenderer, final BeautyRenderer remoteRenderer) {
        TalkDetector detector = new TalkDetector();
        detector.active = false;
        detector.threshold = 100;
        detector.windowSize = 30;
        detector.ratio = 0.6F;
        detector.talking = false;
        detector.energyHistory = new LinkedList<>();
        this.settings = detector;

	    this.localView = localRenderer;
	    this.remoteView = remoteRenderer;

        Context applicationContext = activity.getApplicationContext();

	    // Initialize PeerConnectionFactory globals.
	    PeerConnectionFactory.InitializationOptions initializationOptions =
	            PeerConnectionFactory.InitializationOptions.builder(applicationContext)
	                    .createInitializationOptions();
	    // Must run before PeerConnectionFactory.builder() is used below.
	    PeerConnectionFactory.initialize(initializationOptions);

	    AudioRecordErrorLogger audioRecord = new AudioRecordErrorLogger();
	    AudioTrackErrorLogger audioTrack = new AudioTrackErrorLogger();

        JavaAudioDeviceModule.Builder audio = JavaAudioDeviceModule.builder(applicationContext);
	    audio.setAudioRecordErrorCallback(audioRecord);
	    audio.setAudioTrackErrorCallback(audioTrack);
	    // The samples callback receives this session, so captured audio samples reach code that
	    // can reach the session.
	    audio.setSamplesReadyCallback(new CallListener(this));

	    audioDeviceModule = audio.createAudioDeviceModule();

	    // Both codec factories are given a null EGL context, so no shared GL context is passed to
	    // the encoders or decoders.
	    final DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(null, true, true);
	    final DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory((EglBase.Context) null);
        final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
	    // A dedicated capture thread for camera frames; a task is posted to its handler right
	    // after it is created.
	    surfaceHelper = SurfaceTextureHelper.create("MainCaptureThread", null);
        Handler handler = surfaceHelper.getHandler();
        handler.post(new TaskRunnable(surfaceHelper, 22));

	    videoCapturer = new CallCamera(activity, peerConnectionFactory, surfaceHelper);

	    audioConstraints = new MediaConstraints();
	    // Echo cancellation, typing detection, noise suppression, audio mirroring and the
	    // high-pass filter are turned off, and automatic gain control is turned on; only these
	    // keys can be changed later, since updateAudioConstraint ignores keys that are not already
	    // present.
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googDAEchoCancellation", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression2", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAudioMirroring", "false"));
	    audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));

		createVideoTrack();

	    audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
	    // The local audio track is built on a source that uses the constraints above;
	    // updateAudioConstraint rebuilds it under the same id.
	    localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);

	    // Groups are separated by ",," and URLs inside a group by ","; this string makes two
	    // groups, the first with two URLs and the second with one, so two ICE servers result.
	    String user = "turn:turn0001.relay.example:3478,turn:turn0003.relay.example:3478,,turn:turn0002.relay.example:3478";
	    setIceServers(user);

        // Reading the pattern makes sure the config cache class is initialised
        Pattern pattern = RemoteConfigCache.truePattern;
        // Fetch remote config
        RemoteConfigHolder.config.fetch(activity, new CallListener(this));
	}

    /**
     * Rebuilds the local audio source and track when a known constraint's boolean value changes.
     * For example, setting googAutoGainControl to false removes the "true" pair, appends a "false"
     * pair, disposes the old track and source, creates new ones from the updated constraints and
     * hands the new track to the sender when sending is on.
     */
    public static void updateAudioConstraint(final RtcCallSession connection, final String mandatory, final boolean newSetting) {
	    MediaConstraints constraints = connection.audioConstraints;
	    if (connection.closed) return;
	    MediaConstraints.KeyValuePair setting = constraints.mandatory.stream().filter(new KeyMatcher(mandatory)).findAny().orElse(null);
	    // An unknown key is ignored rather than added.
	    if (setting == null) return;
	    // Any value other than "true" (case-insensitive) reads as false.
	    boolean currentSetting = Boolean.parseBoolean(setting.getValue());
	    // Nothing is rebuilt when the value is already the requested one.
	    if (currentSetting == newSetting) return;
	    constraints.mandatory.remove(setting);
	    constraints.mandatory.add(new MediaConstraints.KeyValuePair(mandatory, String.valueOf(newSetting)));

	    if (connection.sendAudio) {
            SenderPeer peer = connection.peer;
            if (peer != null) {
	            // The sender drops the track before it is disposed, so it is never left holding a
	            // disposed track.
	            peer.replaceAudioTrack(null);
            }
	    }

	    // The track is disposed before the source it was built on.
	    if (connection.localAudioTrack != null) {
		    connection.localAudioTrack.dispose();
		    connection.localAudioTrack = null;
	    }
	    if (connection.audioSource != null) {
		    connection.audioSource.dispose();
		    connection.audioSource = null;
	    }
	    // The inner assignment creates and stores the new source first, then the track is built on
	    // it.
	    connection.localAudioTrack = connection.peerConnectionFactory.createAudioTrack("ARDAMSa0", connection.audioSource = connection.peerConnectionFactory.createAudioSource(connection.audioConstraints));

	    if (connection.sendAudio) {
            SenderPeer peer = connection.peer;
            if (peer != null) {
	            peer.replaceAudioTrack(connection.localAudioTrack);
            }
		}
	}

    /** Writes the combined peer stats once both peers' info and the stats key are known. */
    public static void reportPeerStats(final RtcCallSession connection) {
        JSONObject localInfo = connection.localPeerInfo;
        JSONObject remoteInfo = connection.remotePeerInfo;
        String key = connection.statsKey;
        // If any of the three pieces is missing, nothing happens and the key stays set for a later
        // call.
        if (localInfo != null && remoteInfo != null && key != null) {
            try {
                String stats = connection.combinePeerInfo(localInfo, remoteInfo).toString();
                DebugLog.log.callback(key, stats, true);
                // The key is cleared only after a successful write; if combining throws, the key
                // stays set so a later call can try again.
                connection.statsKey = null;
            } catch (Exception e) {
                MediaUtils.logException(e);
            }
        }
    }
	
	
	//**** Webrtc media methods
	public final void createVideoTrack() {
		CallCamera videoCapturer = this.videoCapturer;
		// The camera is opened and started only when it has no video source yet; if there is still
		// none afterwards, no track is created.
		if (videoCapturer.videoSource == null) {
			videoCapturer.openCamera();
			videoCapturer.startCapture();
		}
		VideoSource videoSource = videoCapturer.videoSource;
		if (videoSource == null) return;
		this.localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
		GatedCapturerObserver observer = this.videoCapturer.frameObserver;
		observer.setEnabled(true);
		VideoTrack track = this.localVideoTrack;
		// Move the observer's sink from its previous track to the new one
		synchronized (observer) {
			// A disposed observer, or one already on this track, is left as it is; if the sink is
			// detached, only the recorded track changes.
			if (!observer.disposed) {
				VideoTrack previous = observer.videoTrack;
				if (previous != track) {
					if (!observer.sinkDetached) {
						VideoSink sink = observer.sink;
						if (sink != null) {
							if (previous != null) {
								try {
									// Errors from removeSink and addSink are swallowed, so a
									// failing old track does not stop the sink from being attached
									// to the new one.
									previous.removeSink(sink);
								} catch (Throwable ignored) {
								}
							}
							if (track != null) {
								try {
									track.addSink(observer.sink);
								} catch (Throwable ignored) {
								}
							}
						}
					}
					observer.videoTrack = track;
					// VideoStatsSink is told about a track only when the track actually changes.
					VideoStatsSink.onTrackSet(track);
				}
			}
		}
        // The local renderer becomes both sinks of the observer and gets the observer back as its
        // frame source, so frames flow both ways between them.
        observer.setSink(localView);
        observer.setLocalSink(localView);
		localView.refreshBeautyState();
        localView.frameSink = observer;
        // With beauty on, the rendered video is refreshed; otherwise sending the rendered video is
        // turned off.
        if (localView.beautyEnabled) {
            localView.updateRenderedVideo();
        } else {
            localView.setSendingRenderedVideo(false);
        }
		localView.sync();
	}
	
	// Detaches the remote tracks, collects send diagnostics and releases both peers.
	public final void dispose() {
		detachTrack(remoteVideoTrack);
		detachTrack(remoteAudioTrack);
        BeautyRenderer remoteRenderer = remoteView;
        if (remoteRenderer != null) {
            synchronized (remoteRenderer) {
                // A held frame is released before the reference is dropped, under the renderer's
                // lock so no draw sees it half-cleared.
                if (remoteRenderer.pendingFrame != null) {
                    remoteRenderer.pendingFrame.release();
                    remoteRenderer.pendingFrame = null;
                }
                remoteRenderer.clearFaceDetector();
                remoteRenderer.hasFrame = false;
            }
        }
        boolean handlerEnabled = nativeEnabled;
		JSONObject vsDiag = null;
		// This count belongs to dispose itself and is dropped by the maybeFinishDispose call at
		// the end. With both peers present the count goes from 0 to 3, that call brings it to 2,
		// and two more maybeFinishDispose calls are needed before it reaches 0.
		pendingCount.incrementAndGet();
		if (peer != null) {
            // Diagnostics are gathered only when a sender exists and VideoStatsSink is enabled;
            // any failure logs the error and drops them all.
            if (VideoStatsSink.enabled) {
                try {
                    vsDiag = new JSONObject();
                    vsDiag.put("v", 1);
                    // Milliseconds of elapsed realtime since VideoStatsSink's start time.
                    vsDiag.put("ms", SystemClock.elapsedRealtime() - VideoStatsSink.startTimeMs);
                    vsDiag.put("trackSet", VideoStatsSink.trackSetResult == null ? JSONObject.NULL
                            : VideoStatsSink.trackSetResult);
                    vsDiag.put("draws", VideoStatsSink.drawCount.get());
                    vsDiag.put("zeroTimestamp", VideoStatsSink.zeroTimestampCount.get());
                    vsDiag.put("convertNull", VideoStatsSink.convertNullCount.get());
                    vsDiag.put("injected", VideoStatsSink.injectedCount.get());
                    vsDiag.put("injectDisposed", VideoStatsSink.injectDisposedCount.get());
                    vsDiag.put("injectUnhooked", VideoStatsSink.injectUnhookedCount.get());
                    vsDiag.put("injectErrors", VideoStatsSink.injectErrorCount.get());
                    vsDiag.put("trackFrames", VideoStatsSink.trackFrameCount.get());
                    vsDiag.put("encodeOk", VideoStatsSink.encodeOkCount.get());
                    vsDiag.put("encodeNoOutput", VideoStatsSink.encodeNoOutputCount.get());
                    vsDiag.put("encodeOther", VideoStatsSink.encodeOtherCount.get());
                    vsDiag.put("encoded", VideoStatsSink.encodedCount.get());
                    vsDiag.put("mid", VideoStatsSink.latestStats == null ? JSONObject.NULL
                            : VideoStatsSink.latestStats);
                } catch (Throwable t) {
                    MediaUtils.logException(t);
                    vsDiag = null;
                }
            }
			// Stored before the stats are requested, so combinePeerInfo can add it under
			// "sendDiag"; it is null when gathering is disabled or failed.
			sendDiagnostics = vsDiag;
			// With the native side disabled, no handler is given to getStats.
			Dispatcher statsHandler = handlerEnabled ? new Dispatcher(this, 26) : null;
			ignoreStats = false;
			pendingCount.incrementAndGet();
			// The callback is set before getStats so it is in place however quickly the peer
			// finishes.
			peer.disposeCallback = new CallTask(this, 6);
			peer.getStats(statsHandler);
			// Clearing the field also stops updateAudioConstraint from swapping tracks into this
			// sender.
			peer = null;
		}
		if (recorder != null) {
			AnalyticsHandle statsHandler = handlerEnabled ? new AnalyticsHandle(this, 21) : null;
			pendingCount.incrementAndGet();
			recorder.disposeCallback = new CallTask(this, 6);
			recorder.getStats(statsHandler);
			recorder = null;
		}
		// With the native side enabled, the script takes over disposal; otherwise an empty result
		// is written on the stats key at once and the key is cleared.
		if (handlerEnabled) {
            DebugLog.log.runScript("AndroidHandler.nativeRTC_tryDispose()", false);
        } else {
            final String ref = statsKey;
            if (ref != null) {
                DebugLog.log.callback(ref, "", true);
                statsKey = null;
            }
        }

		// Drops the count that dispose added for itself at the start.
		maybeFinishDispose();
	}

    /**
     * Each call subtracts one. The cleanup task is queued only when the count is at or below zero,
     * closing is set and it has not been queued before; compareAndSet makes that last check atomic
     * across threads.
     */
    public final void maybeFinishDispose() {
        if (this.pendingCount.decrementAndGet() <= 0 && this.closing && this.disposeScheduled.compareAndSet(false, true)) {
            executor.execute(new CallTask(this, 7));
        }
    }

    /** Builds a combined media stats JSON combining both peers' info. */
    public final JSONObject combinePeerInfo(JSONObject localInfo, JSONObject remoteInfo) throws JSONException {
        JSONObject combined = new JSONObject();
        // Each info object is stored under its own peerName. getString throws JSONException when
        // the name is missing, and if both names are equal the remote entry replaces the local
        // one.
        combined.put(localInfo.getString("peerName"), localInfo);
        combined.put(remoteInfo.getString("peerName"), remoteInfo);
        JSONObject diag = sendDiagnostics;
        if (diag != null) {
            combined.put("sendDiag", diag);
        }
        return combined;
    }

    /**
     * The argument only chooses which kind to clear: for video, the track in remoteVideoTrack
     * loses the remote view as a sink, and for audio the field is simply set to null.
     */
    public final void detachTrack(final MediaStreamTrack track) {
		if (closed) return;
        if (track instanceof VideoTrack) {
        	VideoTrack videoTrack = this.remoteVideoTrack;
			if (videoTrack != null) {
                try {
                    videoTrack.removeSink(remoteView);
                } catch (Throwable t) {
                    // A failure is logged and the field is still cleared.
                    MediaUtils.logException(t);
                }
                this.remoteVideoTrack = null;
            }
        } else if (track instanceof AudioTrack) {
            this.remoteAudioTrack = null;
        }
	}
	
	/**
	 * Each ",,"-separated group becomes one ICE server, using one URL picked at random from the
	 * group, with shared credentials. The constructor's string gives two servers: the first uses
	 * either of its two URLs with equal chance, and the second uses its only URL.
	 */
	public final void setIceServers(final String iceServerString) {
        // An empty string keeps the current list.
        if (iceServerString.isEmpty()) return;
        ArrayList<PeerConnection.IceServer> newServers = new ArrayList<>();
		try {
			String[] iceServerStrings = iceServerString.split(",,");
			for (String serverGroup : iceServerStrings) {
				String[] urls = serverGroup.split(",");
				// Math.random() is in [0, 1), so multiplying by the length and truncating gives an
				// index from 0 to length - 1; for two URLs that is 0 or 1.
				newServers.add(PeerConnection.IceServer.builder(urls[(int) (Math.random() * urls.length)] /* randomiser */)
					.setUsername("username1")
					.setPassword("password1")
					.createIceServer()
				);
			}
            // The old list is kept if no server was parsed, or if an exception stops parsing
            // partway through.
            if (!newServers.isEmpty()) this.iceServers = newServers;
		} catch (Exception e) {
			MediaUtils.logDebug("setIceServerString(). iceServersString: " + iceServerString);
			MediaUtils.logException(e);
		}
    }
}
