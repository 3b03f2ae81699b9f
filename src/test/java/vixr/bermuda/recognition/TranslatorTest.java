/*
 * A single Robolectric test drives the translator through PageHost.call. It checks every page
 * callback with one take at the end, so the expected list follows the order of the calls. The
 * sequence is a send-side translation with no language set, a model download and listing, setting
 * my language, a received-text translation, deleting the model, and then the send and the listing
 * again.
 */
package vixr.bermuda.recognition;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vixr.bermuda.PageHost;

/**
 * Translation: language models downloaded, listed and deleted through ML Kit (stand-in), and
 * texts translated around my language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class TranslatorTest {

    @Test
    public void modelsAndTranslation() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        // No language of mine: no translator, the null answer.
        host.call("translateSendingText", "\"s0\", \"hello\"");
        host.call("downloadTranslatorLanguageModel", "\"d\", \"fr\"");
        // en is listed next to fr even though this test only downloaded fr.
        host.call("getTranslatorDownloadedModel", "\"g\"");
        host.call("setTranslatorMyLanguage", "\"fr-FR\"");
        host.call("translateReceivingText", "\"r\", \"hello\"");
        host.call("deleteTranslatorLanguageModel", "\"x\", \"fr\"");
        // With fr deleted, sending gives null again even though my language is still fr-FR, and
        // the list is left with en only.
        host.call("translateSendingText", "\"s1\", \"bonjour\"");
        host.call("getTranslatorDownloadedModel", "\"g\"");
        assertEquals(List.of("AndroidHandler.callback(\"s0\", null, true)", "AndroidHandler.callback(\"d\", true)",
                "AndroidHandler.callback(\"g\", \"[\\\"en\\\", \\\"fr\\\"]\", false)",
                "AndroidHandler.callback(\"r\", \"hello\", false)", "AndroidHandler.callback(\"x\", true)",
                "AndroidHandler.callback(\"s1\", null, true)", "AndroidHandler.callback(\"g\", \"[\\\"en\\\"]\", false)"),
                PageHost.take());
    }
}
