/*
 * Forwards speech results from SpeechService to the script layer while its CloudSpeechRecognizer
 * is started, and stops recognition after a final result.
 */
package app.bridge2;

import com.google.cloud.android.speech.SpeechService;

public final class SpeechCallback implements SpeechService.Listener {

    public final CloudSpeechRecognizer recognizer;

    public SpeechCallback(CloudSpeechRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public final void onSpeechRecognized(String text, boolean isFinal) {
        // Escape the text so it stays a valid single-quoted script argument
        String displayText = text != null ? "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'" : "null";
        final CloudSpeechRecognizer rec = recognizer;
        synchronized(rec) {
            // Results that arrive after started turns false are dropped.
            if (rec.started) {
                if (isFinal) {
                    String message = "AndroidHandler.OnSpeechDetected(" + displayText + ")";
                    DebugLog.log.runScript(message, false);
                    rec.stopRecognition();
                } else {
                    String message = "AndroidHandler.OnIntermediateSpeechDetected(" + displayText + ")";
                    DebugLog.log.runScript(message, false);
                    // Stores the raw, unescaped interim text.
                    rec.token = text;
                }
            }
        }
    }
}
