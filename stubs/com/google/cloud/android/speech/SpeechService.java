// Stand-in for com.google.cloud.android.speech.SpeechService, the bound service of Google's Cloud Speech
// Android sample (no published artifact). It keeps the access token, the listeners and one streaming
// session at a time (sample rate, locale, audio bytes sent). The Cloud Speech server is not here, so
// the audio goes nowhere and no transcript is made up: listeners hear only what a recognizer behind the
// stream would deliver through deliverResult.
package com.google.cloud.android.speech;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechService extends Service {
    public static final List<String> SCOPE = Collections.singletonList("https://www.googleapis.com/auth/cloud-platform");
    private static final String TAG = "SpeechService";

    public interface Listener {
        void onSpeechRecognized(String text, boolean isFinal);
    }

    private final SpeechBinder binder = new SpeechBinder();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private String accessToken;
    private Date tokenExpiration;
    private boolean streaming;
    private int sampleRate;
    private String locale;
    private long audioBytes;

    public class SpeechBinder extends Binder {
        public SpeechService getService() { return SpeechService.this; }
    }

    public static SpeechService from(IBinder binder) { return ((SpeechBinder) binder).getService(); }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    public void addListener(Listener listener) { listeners.add(listener); }

    public void removeListener(Listener listener) { listeners.remove(listener); }

    public synchronized void setAccessToken(String token, Date expiration) {
        this.accessToken = token;
        this.tokenExpiration = expiration;
    }

    /** Opens a streaming session; a session needs an access token that has not expired. */
    public synchronized boolean startRecognizing(int sampleRate, String locale) {
        if (accessToken == null || (tokenExpiration != null && tokenExpiration.before(new Date()))) {
            Log.w(TAG, "API not ready. Ignoring the request.");
            return false;
        }
        this.streaming = true;
        this.sampleRate = sampleRate;
        this.locale = locale;
        this.audioBytes = 0;
        return true;
    }

    public synchronized boolean isRecognizing() { return streaming; }

    /** Sends audio of the open session; ignored when no session is open. */
    public synchronized void recognize(byte[] data, int size) {
        if (!streaming) return;
        audioBytes += Math.min(size, data.length);
    }

    public synchronized void finishRecognizing() {
        if (!streaming) return;
        streaming = false;
        Log.i(TAG, "Session closed: " + audioBytes + " bytes at " + sampleRate + " Hz, locale " + locale);
    }

    /** What the recognizer behind the stream hands back, passed to the listeners. */
    public void deliverResult(String text, boolean isFinal) {
        for (Listener l : listeners) l.onSpeechRecognized(text, isFinal);
    }
}
