// Stand-in for ML Kit's com.google.mlkit.nl.translate.TranslateRemoteModel: the translate model of one language.
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

public class TranslateRemoteModel extends RemoteModel {
    private final String language;

    private TranslateRemoteModel(String language) {
        super(language);
        this.language = language;
    }

    public String getLanguage() { return language; }

    public static class Builder {
        private final String language;

        public Builder(String language) { this.language = language; }

        public TranslateRemoteModel build() {
            if (TranslateLanguage.fromLanguageTag(language) == null || !TranslateLanguage.fromLanguageTag(language).equals(language)) {
                throw new IllegalArgumentException("Invalid translate language: " + language);
            }
            return new TranslateRemoteModel(language);
        }
    }
}
