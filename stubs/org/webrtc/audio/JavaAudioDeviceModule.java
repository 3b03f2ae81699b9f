// Stand-in for WebRTC's JavaAudioDeviceModule with the fork's startRecording/stopRecording (no microphone or speaker here): keeps its callbacks and recording state; it records no samples on its own.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    /** Recorded PCM data with its format. */
    public static class AudioSamples {
        /**
         * Format and channel count are stored but have no getters here, unlike WebRTC's
         * AudioSamples, which exposes getAudioFormat and getChannelCount.
         */
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    /**
     * Offers only the three callback setters, while WebRTC's builder also sets sample rates, audio
     * source and hardware echo cancelling.
     */
    public static class Builder {
        private final Context context;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private SamplesReadyCallback samplesReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            this.audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            this.audioTrackErrorCallback = callback;
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.samplesReadyCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    final Context context;
    final AudioRecordErrorCallback audioRecordErrorCallback;
    final AudioTrackErrorCallback audioTrackErrorCallback;
    /**
     * The callbacks are only stored and nothing calls them, unlike WebRTC, which reports errors
     * and hands recorded samples to them.
     */
    final SamplesReadyCallback samplesReadyCallback;
    private volatile boolean recording;
    private volatile boolean released;

    private JavaAudioDeviceModule(Builder builder) {
        context = builder.context;
        audioRecordErrorCallback = builder.audioRecordErrorCallback;
        audioTrackErrorCallback = builder.audioTrackErrorCallback;
        samplesReadyCallback = builder.samplesReadyCallback;
    }

    /** Fork method. Fails after release, as starting a released device would. */
    public void startRecording() {
        if (released) throw new IllegalStateException("JavaAudioDeviceModule released");
        recording = true;
    }

    /** Fork method. */
    public void stopRecording() {
        recording = false;
    }

    @Override
    public void release() {
        recording = false;
        released = true;
    }
}
