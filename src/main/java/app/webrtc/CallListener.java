/*
 * Serves one RtcCallSession as both a Play services task listener and an audio-samples sink: a
 * successful task applies the remote-config turnserver string as ICE servers, and each audio
 * buffer is queued as a DispatchTask on the session's executor.
 */
package app.webrtc;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Pattern;

import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;
import crashlytics.dispatch.DispatchTask;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Listeners
 */
public final class CallListener
        implements JavaAudioDeviceModule.SamplesReadyCallback, OnCompleteListener {

    public final RtcCallSession call;

    public CallListener(RtcCallSession call) {
        this.call = call;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) return;

        final Pattern pattern = RemoteConfigCache.truePattern;
        final String turnServer = RemoteConfigHolder.config.getString("turnserver");
        // An empty turnserver value leaves the ICE servers unchanged.
        if ("".equals(turnServer)) return;

        call.setIceServers(turnServer);
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(final JavaAudioDeviceModule.AudioSamples samples) {
        RtcCallSession.executor.execute(new DispatchTask(11, call, samples));
    }
}
