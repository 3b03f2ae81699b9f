/*
 * Gathers on-device speech recognition languages for ActivityTracker under the ActivityTracker
 * class monitor. On success it replaces ActivityTracker.languages with the installed languages
 * followed by the supported ones, then wakes one waiter. Both success and error destroy the
 * recognizer when one was given.
 */
package app.bridge2;

import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public final class RecognitionSupportListener implements RecognitionSupportCallback {
    public final SpeechRecognizer recognizer;

    public final void onError(int error) {
        synchronized (ActivityTracker.class) {
            SpeechRecognizer recognizer = this.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
            }
        }
    }

    public final void onSupportResult(RecognitionSupport support) {
        synchronized (ActivityTracker.class) {
            List<String> installedLanguages = support.getInstalledOnDeviceLanguages();
            List<String> supportedLanguages = support.getSupportedOnDeviceLanguages();
            (ActivityTracker.languages = new ArrayList<>()).addAll(installedLanguages);
            ActivityTracker.languages.addAll(supportedLanguages);
            SpeechRecognizer recognizer = this.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
            }
            // The class monitor is held here, which Object.notify requires.
            ActivityTracker.class.notify();
        }
    }

    public RecognitionSupportListener(SpeechRecognizer recognizer) {
        this.recognizer = recognizer;
    }
}
