package translator;

import app.bridge2.TaskResultListener;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

/**
 * Chat translation around my language: the sending translator turns my text into the other
 * language, the receiving translator turns received text into my language. Callers change the
 * fields under this object's monitor.
 */
public final class TranslatorState {
    /**
     * The other side of both translators. Nothing in the app sets another language, so it is
     * English, the language whose model always ships with the library.
     */
    public static final String OTHER_LANGUAGE = TranslateLanguage.ENGLISH;

    public String myLanguage;
    public Translator sendingTranslator;
    public Translator receivingTranslator;

    /**
     * Closes the current translators and builds new ones for myLanguage. With no language, or
     * when my language is the other language, both stay null and texts are answered with null.
     */
    public final synchronized void refreshTranslators() {
        if (this.sendingTranslator != null) {
            this.sendingTranslator.close();
            this.sendingTranslator = null;
        }
        if (this.receivingTranslator != null) {
            this.receivingTranslator.close();
            this.receivingTranslator = null;
        }
        String language = this.myLanguage;
        if (language == null || language.equals(OTHER_LANGUAGE)) {
            return;
        }
        this.sendingTranslator = Translation.getClient(new TranslatorOptions.Builder()
                .setSourceLanguage(language).setTargetLanguage(OTHER_LANGUAGE).build());
        this.receivingTranslator = Translation.getClient(new TranslatorOptions.Builder()
                .setSourceLanguage(OTHER_LANGUAGE).setTargetLanguage(language).build());
    }

    /**
     * Answers callbackId with the translated text (TaskResultListener kind 1), or with null when
     * the translation fails (kind 2).
     */
    public final void translate(String callbackId, Translator translator, String text) {
        translator.translate(text == null ? "" : text)
                .addOnSuccessListener(new TaskResultListener(callbackId, 1))
                .addOnFailureListener(new TaskResultListener(callbackId, 2));
    }

    /**
     * The text a failed model task reports to the page; ML Kit errors carry their code.
     */
    public static String errorMessage(Throwable th) {
        if (th == null) {
            return "unknown error";
        }
        String message = th.getMessage() != null ? th.getMessage() : th.getClass().getSimpleName();
        if (th instanceof MlKitException) {
            return "code " + ((MlKitException) th).getErrorCode() + ": " + message;
        }
        return message;
    }
}
