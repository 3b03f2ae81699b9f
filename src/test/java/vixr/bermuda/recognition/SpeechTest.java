/*
 * Two Robolectric tests drive speech recognition through PageHost, where host.call invokes a
 * page-facing method with its arguments written as JavaScript text and PageHost.take or
 * NudityTest.awaitScript return the scripts sent back to the page. The on-device test registers a
 * recognition service with the shadow package manager, then uses ShadowSpeechRecognizer to inject
 * the language-support answer, a sound level and results. The cloud test feeds one buffer of call
 * microphone samples before starting a session. Each test first calls runFirstScript and discards
 * the scripts taken so far, so that later assertions see only their own output.
 */
package vixr.bermuda.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionSupport;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.webrtc.audio.JavaAudioDeviceModule;

import vixr.bermuda.PageHost;

/**
 * Speech recognition: the device recognizer's languages, an on-device session whose results
 * the recognizer (Robolectric) delivers, and a cloud session that starts with the page's token and
 * ends at its timeout with the last partial text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class SpeechTest {

    /**
     * Builds a results bundle with a single candidate under RESULTS_RECOGNITION, the form that
     * triggerOnPartialResults and triggerOnResults deliver to the recognizer's listener.
     */
    static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    @Test
    public void onDeviceRecognition() throws Exception {
        // Makes the shadow report on-device recognition as available, so the on-device path is
        // taken.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        PageHost host = PageHost.start();
        // Registers this component under the RecognitionService intent action, so a
        // package-manager query for recognition services finds one.
        ComponentName service = new ComponentName("com.google.android.tts", "com.google.android.apps.speech.tts.googletts.service.GoogleTTSRecognitionService");
        shadowOf(host.activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("android.speech.RecognitionService"));
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();

        host.call("getSpeechRecognizerSupportedLocales", "\"l\"");
        // The recognizer for the language query appears later, so this polls up to 100 times at 50
        // ms (about 5 s), idling the main looper on each pass.
        for (int i = 0; i < 100 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null; i++) {
            Thread.sleep(50);
            PageHost.idle();
        }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerSupportResult(new RecognitionSupport.Builder()
                .setInstalledOnDeviceLanguages(List.of("en-US")).setSupportedOnDeviceLanguages(List.of("fr-FR")).build());
        // In this case installed en-US is followed by supported fr-FR, and both go into one JSON
        // array carried as the callback's string argument.
        assertEquals(List.of("AndroidHandler.callback(\"l\", \"[\\\"en-US\\\",\\\"fr-FR\\\"]\", true)"), NudityTest.awaitScript("\"l\""));

        // Kept so that the loop below can tell when startSpeechRecognizer has created a different
        // recognizer.
        SpeechRecognizer languages = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        host.call("startSpeechRecognizer", "\"en-US\", 1");
        // The recognizer opens once the call has handed over the microphone.
        for (int i = 0; i < 100 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == languages; i++) {
            Thread.sleep(50);
            PageHost.idle();
        }
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        // An RMS of 4 is later reported to the page as 0.5. Single quotes in recognized text are
        // escaped, as in 'it\'s', because the text goes inside a single-quoted JavaScript string.
        recognizer.triggerOnRmsChanged(4f);
        host.call("getSpeechRecognizerAudioLevel", "\"a\"");
        recognizer.triggerOnPartialResults(results("it's"));
        recognizer.triggerOnResults(results("it's me"));
        PageHost.idle();
        assertEquals(List.of("AndroidHandler.callback(\"a\", \"0.5\", false)", "AndroidHandler.OnIntermediateSpeechDetected('it\\'s')",
                "AndroidHandler.OnSpeechDetected('it\\'s me')"), PageHost.take());
        host.call("cancelSpeechRecognizer", "");
        // After cancel the level reads -1.0, not the last RMS value.
        host.call("getSpeechRecognizerAudioLevel", "\"a\"");
        assertEquals(List.of("AndroidHandler.callback(\"a\", \"-1.0\", false)"), PageHost.take());
    }

    @Test
    public void cloudRecognitionStopsAtItsTimeout() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        // The call's microphone delivers samples (WebRTC's samples callback).
        host.activity.rtcEngine.samplesCallback.onWebRtcAudioRecordSamplesReady(
                new JavaAudioDeviceModule.AudioSamples(2, 1, 16000, new byte[320]));
        // The arguments are the token, a time one hour after now in epoch milliseconds (taken from
        // the clock so that it lies in the future), the language and 2000.
        host.call("startCloudSpeechRecognizer", "\"token\", " + (System.currentTimeMillis() + 3600_000L) + ", \"en-US\", 2000");
        assertTrue(host.activity.speechService.speechService.isRecognizing());
        host.call("getSpeechRecognizerSupportedLocales", "\"l\"");
        String locales = NudityTest.awaitScript("\"l\"").get(0);
        // Only the start of the cloud language list is checked, with af-ZA and am-ET as its first
        // entries.
        assertTrue(locales, locales.startsWith("AndroidHandler.callback(\"l\", \"[\\\"af-ZA\\\",\\\"am-ET\\\","));
        // The session ends after a single non-final result. The test waits with awaitScript on
        // OnSpeechDetected rather than calling take at once, and then expects the same text as
        // both the intermediate and the final result.
        host.activity.speechService.speechService.deliverResult("hello", false);
        assertEquals(List.of("AndroidHandler.OnIntermediateSpeechDetected('hello')", "AndroidHandler.OnSpeechDetected('hello')"),
                NudityTest.awaitScript("OnSpeechDetected"));
        assertFalse(host.activity.speechService.speechService.isRecognizing());
    }
}
