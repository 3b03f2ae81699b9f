/*
 * Treats the volume of the current call stream as a mute switch. When a content change fires,
 * checkVolume reads the stream volume. On each change between muted and unmuted, it turns the RTC
 * session's track off or on and tells the script layer. The HeadsetReceiver it owns picks the
 * stream through updateRoute, which sets volumeStream and calls bindStream; until then,
 * checkVolume does nothing.
 */
package app.bridge2;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.response.AuthResponder;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.webrtc.RtcCallSession;
import app.webrtc.TrackEnableTask;
import vixr.bermuda.MainActivity;

public final class VolumeObserver extends ContentObserver {

    public static final Object lock = new Object();
    public final AudioManager audioManager;
    public final MainActivity activity;
    public int volumeStream = -1;
    /**
     * Per-index mute thresholds; bindStream uses index 1 for stream 6 and index 0 for any other
     * stream.
     */
    public final int[] lastVolumes = {1, 1};
    public int volumeIndex = -1;
    public boolean muted = false;
    /**
     * Stays -1 until the first check, so the first reading always reports a state.
     */
    public int muteState = -1;
    public final HeadsetReceiver headsetReceiver;

    public VolumeObserver(MainActivity activity) {
        // A main-looper handler makes onChange run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService("audio");
        headsetReceiver = new HeadsetReceiver(this);
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public final void onChange(boolean selfChange) {
        checkVolume();
    }

    public final void bindStream() {
        int stream = volumeStream;
        if (stream == -1) {
            return;
        }
        // Setting the activity's volume control stream makes the hardware volume keys adjust this
        // stream.
        volumeIndex = (stream == 6) ? 1 : 0;
        activity.setVolumeControlStream(stream);
        checkVolume();
        try {
            AuthResponder pool = SharedPools.pool;
            // Posts AudioRestoreTask twice, at 500 ms and at 2000 ms; failures are only printed.
            pool.postDelayed(new AudioRestoreTask(this, 1), 500L);
            pool.postDelayed(new AudioRestoreTask(this, 1), 2000L);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // A volume at or below the stored threshold counts as muted
    public final void checkVolume() {
        int[] volumes = lastVolumes;
        int index = volumeIndex;
        int stream = volumeStream;
        if (stream == -1 || index == -1) {
            return;
        }
        final AudioManager manager = audioManager;
        int current;
        try {
            current = manager.getStreamVolume(stream);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            MediaUtils.logException(ignore);
            return;
        }
        // A zero reading lowers the stored threshold to 0. With threshold 1, volume 1 mutes; once
        // volume 0 has been seen, volume 1 is above 0 and unmutes.
        if (current == 0) {
            volumes[index] = 0;
        }
        int last = volumes[index];
        String message = null;
        // Reports only transitions: muteState keeps a repeated result from reaching RTC or the
        // script again.
        if (current <= last) {
            if (muteState != 0) {
                RtcCallSession rtc = activity.rtcEngine;
                if (rtc != null) {
                    RtcCallSession.executor.execute(new TrackEnableTask(rtc, false, 0));
                }
                muteState = 0;
                message = "AndroidHandler.OnMuteChange(true)";
            }
        } else if (current > last && muteState != 1) {
            RtcCallSession rtc = activity.rtcEngine;
            if (rtc != null) {
                RtcCallSession.executor.execute(new TrackEnableTask(rtc, true, 0));
            }
            muteState = 1;
            message = "AndroidHandler.OnMuteChange(false)";
        }
        if (message != null) {
            DebugLog.log.runScript(message, false);
        }
    }
}
