package androidx.fragment.app;

import app.webrtc.RtcCallSession;

/**
 * App code the shrinker placed in this package. Runs on the call executor for the page's
 * setSoundFilter(name, enabled): name is the audio-processing constraint (googEchoCancellation,
 * googAutoGainControl, googNoiseSuppression, googHighpassFilter ...); a key the session did not
 * set up at start is ignored by updateAudioConstraint.
 */
public final class SoundFilterTask implements Runnable {
    public final RtcCallSession session;
    public final String name;
    public final boolean enabled;

    public SoundFilterTask(RtcCallSession session, String name, boolean enabled) {
        this.session = session;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        RtcCallSession.updateAudioConstraint(this.session, this.name, this.enabled);
    }
}
