package translation;

import translator.TranslatorState;

/**
 * Holds the app's one chat-translation state.
 */
public final class AppState {
    public static final TranslatorState state = new TranslatorState();

    private AppState() {
    }
}
