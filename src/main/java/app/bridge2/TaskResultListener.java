/*
 * Turns Google Play Services task outcomes into DebugLog.log replies keyed by the callback id held
 * in message, with kind choosing the reply shape. On success the reply is the string itself, true,
 * or a JSON array of language codes built from a Set of TranslateRemoteModel. On failure the reply
 * is null with flag true, false, false with a TranslatorState error text, or an empty array.
 */
package app.bridge2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Set;

import com.google.mlkit.nl.translate.TranslateRemoteModel;

import translator.TranslatorState;

import lb.ExceptionWrapper;

import translation.AppState;

import nb.Resultable;

public final class TaskResultListener implements OnSuccessListener, OnFailureListener, Resultable {
    public final String message;
    public final int kind;

    /**
     * This constructor sets kind 6, so failures go to reject with the TranslatorState error message.
     */
    public TaskResultListener(String str) {
        this.kind = 6;
        TranslatorState authError = AppState.state;
        this.message = str;
    }

    @Override
    public void onFailure(Exception exception) {
        // Kind 2 sends null with flag true and kind 4 sends false. Kind 6 sends false plus
        // TranslatorState.errorMessage. Every other kind sends "[]".
        switch (this.kind) {
            case 2:
                DebugLog.log.callback(this.message, null, true);
                return;
            case 4:
                DebugLog.log.callbackBool(this.message, false);
                return;
            case 6:
                TranslatorState authError = AppState.state;
                DebugLog.log.callbackPair(this.message, Boolean.FALSE, TranslatorState.errorMessage(exception));
                return;
            default:
                DebugLog.log.callback(this.message, "[]", false);
        }
    }

    @Override
    public void onSuccess(Object it) {
        // On success, kind 1 passes the string through and kinds 3 and 5 set a true result. Other
        // kinds treat the result as a Set of TranslateRemoteModel.
        switch (this.kind) {
            case 1: {
                String str = (String) it;
                DebugLog.log.callback(this.message, str, false);
                return;
            }
            case 3: {
                DebugLog.log.callbackBool(this.message, true);
                return;
            }
            case 5: {
                DebugLog.log.callbackBool(this.message, true);
                return;
            }
            default: {
                // Any kind other than 1, 3 or 5 expects a Set, and a different type throws
                // ClassCastException.
                Set res = (Set) it;
                StringBuilder json = new StringBuilder("[");
                int n = 0;
                int size = res.size();
                for (TranslateRemoteModel languageLabel : (Set<TranslateRemoteModel>) res) {
                    if (languageLabel != null) {
                        String language = languageLabel.getLanguage();
                        json.append("\"" + language + "\"");
                    }
                    // A comma follows each entry until n reaches size. For example, a set of en
                    // and fr gives ["en", "fr"].
                    if (++n != size) {
                        json.append(", ");
                    }
                }
                String str = json.append("]").toString();
                DebugLog.log.callback(this.message, str, false);
            }
        }
    }

    @Override
    public Object getResult() {
        // Every kind throws an ExceptionWrapper that carries message, so getResult never returns.
        switch (this.kind) {
            case 9: {
                throw new ExceptionWrapper(this.message);
            }
            case 10: {
                throw new ExceptionWrapper(this.message);
            }
            case 11: {
                throw new ExceptionWrapper(this.message);
            }
            default: {
                throw new ExceptionWrapper(this.message);
            }
        }
    }

    public TaskResultListener(String callbackId, int kind) {
        this.kind = kind;
        this.message = callbackId;
    }

    /**
     * authError and str are ignored, and only callbackId and kind are kept.
     */
    public TaskResultListener(TranslatorState authError, String str, String callbackId, int kind) {
        this.kind = kind;
        this.message = callbackId;
    }
}
