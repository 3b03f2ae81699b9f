// Plain stand-in for ML Kit's com.google.mlkit.nl.translate.Translation: translation models can't be had
// here, so a translator whose two language models are downloaded hands back the given text unchanged.
// It fails when a language's model is not downloaded (NOT_FOUND).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

public final class Translation {
    private Translation() {}

    public static Translator getClient(TranslatorOptions options) {
        String source = options.getSourceLanguage();
        String target = options.getTargetLanguage();
        TranslateRemoteModel sourceModel = new TranslateRemoteModel.Builder(source).build();
        TranslateRemoteModel targetModel = new TranslateRemoteModel.Builder(target).build();
        return new Translator() {
            private volatile boolean closed;

            @Override
            public Task<String> translate(String input) {
                if (closed) return Tasks.forException(new MlKitException("Translator has been closed.", MlKitException.FAILED_PRECONDITION));
                RemoteModelManager models = RemoteModelManager.getInstance();
                if (!models.isDownloaded(sourceModel) || !models.isDownloaded(targetModel)) {
                    return Tasks.forException(new MlKitException("Translation model for " + source + "->" + target + " is not downloaded.", MlKitException.NOT_FOUND));
                }
                // ML Kit would return the text translated into the target language; this stub
                // returns the input as it came.
                return Tasks.forResult(input);
            }

            @Override
            public Task<Void> downloadModelIfNeeded() { return downloadModelIfNeeded(new DownloadConditions.Builder().build()); }

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                RemoteModelManager models = RemoteModelManager.getInstance();
                return models.download(sourceModel, conditions).onSuccessTask(v -> models.download(targetModel, conditions));
            }

            @Override
            public void close() { closed = true; }
        };
    }
}
