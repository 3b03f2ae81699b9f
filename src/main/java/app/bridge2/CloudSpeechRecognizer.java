/*
 * Receives WebRTC microphone samples and streams them to a SpeechService while a recognition
 * session is started, keeping a 0 to 1 audio level as it goes. The sample rate is learned from the
 * first callback under lock. startRecognition waits for that rate, then sets the token and locale
 * on the service and arms a one-shot timer. When the timer fires, DelayedTask kind 1 hands the
 * token to retryCallback. stopRecognition finishes the service, clears started and the token, and
 * cancels the timer. started and timer are guarded by the instance monitor, and sampleRate by
 * lock.
 */
package app.bridge2;

import android.util.Log;

import com.google.cloud.android.speech.SpeechService;

import java.util.Date;
import java.util.Timer;

import org.webrtc.audio.JavaAudioDeviceModule;

import vixr.bermuda.MainActivity;

public final class CloudSpeechRecognizer implements JavaAudioDeviceModule.SamplesReadyCallback {
    public SpeechService speechService;
    public float audioLevel;
    public final MainActivity activity;
    public String locale;
    public Timer timer;
    private static final String TAG = "[CloudSpeechRecognizer]";
    /**
     * The value -1 means no samples have arrived yet, and waitForSampleRate relies on this
     * sentinel.
     */
    public int sampleRate;
    public final Object lock;
    public int timeoutMs;
    public final SpeechCallback retryCallback;
    public boolean started;
    public final ServiceConnector readyCallback;
    public String token;

    /** Waits up to about three seconds for the first audio samples to report a sample rate. */
    public final boolean waitForSampleRate() {
        Object lockObject = this.lock;
        synchronized (lockObject) {
            int attempts = 0;
            while (attempts < 10 && this.sampleRate == -1) {
                try {
                    this.lock.wait(300L);
                } catch (InterruptedException interruptedException) {
                    // An interrupt gives up at once and reports failure instead of retrying.
                    return false;
                }
                ++attempts;
            }
        }
        return this.sampleRate != -1;
    }

    public final synchronized void stop() {
        this.stopRecognition();
    }

    /**
     * Returns false if a session is already started or if no sample rate arrived in time.
     * Otherwise it starts streaming at the observed rate.
     */
    public final synchronized boolean startRecognition(String token, Date date) {
        if (!this.started) {
            Timer timer;
            if (!this.waitForSampleRate()) {
                return false;
            }
            this.speechService.setAccessToken(token, date);
            this.speechService.startRecognizing(this.sampleRate, this.locale);
            this.started = true;
            this.timer = timer = new Timer();
            // After timeoutMs the DelayedTask of kind 1 passes the current token to retryCallback.
            // A timeoutMs of 0 fires it almost at once.
            timer.schedule(new DelayedTask(this, 1), (long) this.timeoutMs);
            return true;
        }
        return false;
    }

    public final synchronized void stopRecognition() {
        // Because the whole block depends on started, a second stop call does nothing.
        if (this.started) {
            SpeechService speechService = this.speechService;
            if (speechService.isRecognizing()) {
                speechService.finishRecognizing();
            }
            this.started = false;
            this.token = null;
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
        }
    }

    /**
     * Any running session is stopped first, so calling start again with a new locale or timeout
     * restarts the session instead of being refused by startRecognition.
     */
    public final synchronized boolean start(String token, Date date, String locale, int timeoutMs) {
        // The formatted text is discarded. Its date.toString() call still throws
        // NullPointerException when date is null.
        String.format("tokenValue=%s expirationTime:%s localeString=%s timeout:%d", token, date.toString(), locale,
                Integer.valueOf(timeoutMs));
        if (this.started) {
            this.stopRecognition();
        }
        this.locale = locale;
        this.timeoutMs = timeoutMs;
        return this.startRecognition(token, date);
    }

    @Override
    public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        synchronized (this.lock) {
            // The first rate wakes every thread blocked in waitForSampleRate, and later callbacks
            // only refresh it.
            if (this.sampleRate == -1) {
                this.sampleRate = audioSamples.getSampleRate();
                this.lock.notifyAll();
            } else {
                this.sampleRate = audioSamples.getSampleRate();
            }
        }
        SpeechService speechService = this.speechService;
        // Samples that arrive before speechService is set still record the sample rate but are not
        // sent.
        if (speechService == null) {
            return;
        }
        // This block holds the same monitor as start and stop, so started cannot change while a
        // buffer is being sent.
        synchronized (this) {
            if (this.started) {
                byte[] data = audioSamples.getData();
                float silence = 0.0F;
                float sum = 0.0F;
                // Bytes are read in pairs as little-endian signed 16-bit samples, and each
                // sample's magnitude is scaled by 1/32768. A trailing odd byte is skipped.
                for (int i = 0; i < data.length - 1; i += 2) {
                    sum += Math.abs((data[i + 1] << 8) | (data[i] & 0xFF)) * 1.0F / 32768.0F;
                }
                // The average is taken over data.length/2 samples. For example, 4 bytes holding
                // 16384 and -16384 give (0.5+0.5)/2 = 0.5, and 0.5 times 75 is capped to 1.0.
                float level = sum / (data.length / 2.0F);
                this.audioLevel = !(level < 0.0F) ? Math.min(1.0F, level * 75.0F) : silence;
                int length = data.length;
                if (speechService.isRecognizing()) {
                    // The service copies the bytes into its request, so the WebRTC buffer may be
                    // reused after this callback returns.
                    speechService.recognize(data, length);
                }
            }
        }
    }

    /**
     * speechService is left unset here and must be assigned before start, because startRecognition
     * dereferences it.
     */
    public CloudSpeechRecognizer(MainActivity activity) {
        Log.i(TAG, "Create CloudSpeechRecognizer");
        this.activity = activity;
        this.started = false;
        this.audioLevel = 0.0F;
        this.timer = null;
        this.sampleRate = -1;
        this.lock = new Object();
        this.timeoutMs = 0;
        this.locale = null;
        this.token = null;
        this.retryCallback = new SpeechCallback(this);
        this.readyCallback = new ServiceConnector(this, 0);
    }
}
