/*
 * Routes a ValueListener callback to one of several receivers, chosen by the kind fixed at
 * construction. target is cast to the type that kind expects, so a mismatched pair fails with
 * ClassCastException on the first value. Kinds 0 and 1 handle lists of billing purchases: kind 0
 * stores them as pending and sends completion notices, and kind 1 builds a JSON array string for
 * an ActionHandler. Kind 2 reacts to a permission result by starting a camera capture into the
 * picker's temp file. Kind 3 encodes a captured bitmap for the page script, and kind 4 and any
 * other kind forward a string through AuthResponder.deliverValue.
 */
package app.bridge2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.response.AuthResponder;
import app.listeners.MediaUtils;
import app.listeners.ValueListener;

public final class ActionDispatcher implements ValueListener {

    public final Object target;
    public final int kind;

    public ActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStart() {
        // The switch has no cases, so onStart does nothing for any kind.
        switch (this.kind) {
        }
    }

    @Override
    public final void onValue(Object data) {
        switch (this.kind) {
            case 0: {
                GoogleBillingManager manager = (GoogleBillingManager) target;

                List purchases = (List) data;
                // A null list skips the whole branch and leaves recoveryNeeded unchanged.
                if (purchases != null) {
                    // The flag is cleared while holding the manager's monitor; the purchase loop
                    // below runs outside that lock.
                    synchronized (manager) {
                        manager.recoveryNeeded = false;
                    }

                    for (Purchase purchase : (List<Purchase>) purchases) {
                        // Purchases are keyed by signature, so a later purchase with the same
                        // signature replaces the earlier entry. Each one is still reported as an
                        // "inapp" completion with its raw JSON and signature.
                        manager.pendingPurchases.put(purchase.getSignature(), purchase);
                        GoogleBillingManager.notifyBillingComplete(true, "inapp", purchase.getOriginalJson(), purchase.getSignature());
                    }
                }

                return;
            }
            case 1: {
                ActionHandler handler = (ActionHandler) target;

                List purchases = (List) data;
                // A null result reaches the handler as null, while an empty list becomes the
                // string "[]".
                if (purchases == null) {
                    handler.onValue(null);
                }
                else {
                    JSONArray array = new JSONArray();
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        // A purchase whose JSON fails to parse is logged and left out; the rest
                        // still go into the array.
                        try {
                            array.put(new JSONObject(purchase.getOriginalJson()));
                        }
                        catch (Exception e) {
                            MediaUtils.logException(e);
                        }
                    }

                    String result = array.toString();
                    handler.onValue(result);
                }

                return;
            }
            case 2: {
                MediaPicker picker = (MediaPicker) target;

                // data must be a Boolean here; a null would throw NullPointerException on
                // unboxing.
                boolean seemsGranted = ((Boolean) data).booleanValue();
                if (!seemsGranted) {
                    // On refusal the picker is told that no image came back, and a null file is
                    // logged.
                    picker.notifyImageUpdated(null);
                    MediaPicker.logChosenFile(null);
                }
                else {
                    picker.ensureTempFile();
                    Intent pickIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Any old temp file is removed first, so the capture writes a fresh file at
                    // the same path.
                    if (picker.tempFile.exists()) picker.tempFile.delete();
                    Uri result = (Build.VERSION.SDK_INT >= 24) ? FileProvider.getUriForFile(picker.activity, "vixr.bermuda.provider", picker.tempFile) : Uri.fromFile(picker.tempFile);
                    // The "output" extra tells the capture activity where to save the full-size
                    // picture.
                    pickIntent.putExtra("output", result);
                    picker.pickLauncher.launch(pickIntent);
                }

                return;
            }
            case 3: {
                ScanSession session = (ScanSession) target;

                Bitmap src = (Bitmap) data;
                if (src != null) {
                    // a negative width means no capture is pending
                    if (session.left >= 0) {
                        try {
                            int originalHeight, originalWidth;
                            // Output size: left 0 keeps the source size; a positive left with top
                            // 0 scales the height to keep the aspect ratio; both set give an exact
                            // size.
                            if (session.left == 0) {
                                originalWidth = src.getWidth();
                                originalHeight = src.getHeight();
                            }
                            else {
                                originalWidth = session.left;
                                if (session.top == 0) {
                                    originalHeight = src.getHeight();
                                    // Example: a 1080x1920 source with left 540 gives 540 / 1080 *
                                    // 1920 = 960 as the height.
                                    originalHeight = (int) (((float) originalWidth) / ((float) src.getWidth()) * ((float) originalHeight));
                                }
                                else {
                                    originalHeight = session.top;
                                }
                            }

                            String crop1 = MediaUtils.encodeBitmapToDataUri(src, originalWidth, originalHeight, session.level, null);
                            String crop2 = null;
                            // A second encoding at quality 50 is made only when both right and
                            // bottom are positive, and only then is the "small" key added.
                            if (session.right > 0 && session.bottom > 0) {
                                crop2 = MediaUtils.encodeBitmapToDataUri(src, session.right, session.bottom, 50, null);
                            }

                            JSONObject object = new JSONObject();
                            object.put("normal", crop1);
                            if (crop2 != null) object.put("small", crop2);

                            String result = object.toString();
                            // The JSON text is placed inside single quotes as the second script
                            // argument, after session.slotIndex.
                            DebugLog.log.runScript("AndroidHandler.OnScreenCapture2(" + session.slotIndex + ", '" + result + "')", false);
                        }
                        catch (Exception e) {
                            MediaUtils.logException(e);
                        }
                        finally {
                            // The reset is in a finally block, so the session returns to "no
                            // capture pending" even if encoding or the script call throws. Later
                            // bitmaps are then ignored until left is set again.
                            session.left = -1;
                        }
                    }
                }

                return;
            }
            case 4: {
                TextDispatcher dispatcher = (TextDispatcher) target;

                final String payload = (String) data;

                AuthResponder.deliverValue(dispatcher, payload);

                return;
            }
        }

        // Kind 4 and every other kind forward the string the same way; only the cast of target
        // differs (TextDispatcher versus ActionDispatcher).
        ActionDispatcher dispatcher = (ActionDispatcher) target;

        final String payload = (String) data;

        AuthResponder.deliverValue(dispatcher, payload);
    }

    private void onFlush() {

    }

    private void onDetach() {

    }

    private void onSkip() {

    }

    private void onEnd() {

    }

    private void onInit() {

    }

    private void onHalt() {

    }
}
