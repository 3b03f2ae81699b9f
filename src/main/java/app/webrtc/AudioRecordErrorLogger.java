/*
 * WebRTC audio-record error callback whose three handlers all return without acting; the
 * start-error handler converts the error code to a string and discards it.
 */
package app.webrtc;

import java.util.Objects;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioRecordErrorLogger
        implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    @Override
    public void onWebRtcAudioRecordInitError(String s) {
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String s) {
        Objects.toString(errorCode);
    }

    @Override
    public void onWebRtcAudioRecordError(String s) {
    }
}
