/*
 * A ValueListener that sends subscription purchases to the page's
 * AndroidHandler.OnReceivedSubsPurchaseInfo script, as a JSON array of each purchase's original
 * JSON. A null or empty list sends '[]' instead. onStart does nothing.
 */
package app.bridge2;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.listeners.MediaUtils;
import app.listeners.ValueListener;

public final class SubsPurchaseReporter implements ValueListener {

    @Override
    public final void onStart() {

    }

    @Override
    public final void onValue(Object data) {
        List purchases = (List) data;

        LogWriter log = DebugLog.log;
        final Locale us = Locale.US;
        if (purchases != null && !purchases.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Purchase purchase : (List<Purchase>) purchases) {
                try {
                    // A purchase whose JSON fails to parse is logged and skipped; the others are
                    // still sent.
                    array.put(new JSONObject(purchase.getOriginalJson()));
                }
                catch (Exception e) {
                    MediaUtils.logException(e);
                }
            }

            String payload = array.toString();
            // JSONObject.quote wraps the array text as a quoted string literal, so the script
            // receives it as a string, not an array.
            log.runScript("AndroidHandler.OnReceivedSubsPurchaseInfo(" + JSONObject.quote(payload) + ")", false);
        }
        else {
            log.runScript("AndroidHandler.OnReceivedSubsPurchaseInfo('[]')", false);
        }

    }
}
