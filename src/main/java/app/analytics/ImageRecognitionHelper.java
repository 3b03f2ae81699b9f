/*
 * Trimmed helper that keeps only the age-signals error formatter and the detection callback.
 * errorToJson reads codes only from AgeSignalsException, and onDetected serialises detections and
 * an optional bitmap to JSON and sends a call expression to DebugLog.log.runScript. kind is stored
 * by the constructor, but no method here reads it.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Base64;

import com.google.android.play.agesignals.AgeSignalsException;

import app.bridge2.DebugLog;
import app.bridge2.LogWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import detector.Detection;
import detector.DetectionListener;

/**
 * One class serves many interfaces; its behaviour is chosen by kind, which is fixed at
 * construction.
 */
// Kinds created only by library code are not part of this program (kept: 0 age signals, 5 nudity).
public final class ImageRecognitionHelper implements DetectionListener {

    public static ImageRecognitionHelper current;
    public final int kind;

    public ImageRecognitionHelper(int i) {
        this.kind = i;
    }

    /**
     * Builds {"error":{"code","label","message"}}, and any throwable that is not an AgeSignalsException
     * gets code -100 and INTERNAL_ERROR. For example, ApiException code -3 gives code -3 with
     * label NETWORK_ERROR.
     */
    public static String errorToJson(Throwable th) {
        String message;
        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject jSONObject2 = new JSONObject();
            int errorCode = th instanceof AgeSignalsException ? ((AgeSignalsException) th).getErrorCode() : -100;
            jSONObject2.put("code", errorCode);
            // The -100 test comes before the switch, so an AgeSignalsException reporting -100 also
            // gets INTERNAL_ERROR.
            if (errorCode == -100) {
                message = "INTERNAL_ERROR";
            } else {
                switch (errorCode) {
                    case -10:
                        message = "SDK_VERSION_OUTDATED";
                        break;
                    case -9:
                        message = "APP_NOT_OWNED";
                        break;
                    case -8:
                        message = "CLIENT_TRANSIENT_ERROR";
                        break;
                    case -7:
                        message = "PLAY_SERVICES_VERSION_OUTDATED";
                        break;
                    case -6:
                        message = "PLAY_STORE_VERSION_OUTDATED";
                        break;
                    case -5:
                        message = "CANNOT_BIND_TO_SERVICE";
                        break;
                    case -4:
                        message = "PLAY_SERVICES_NOT_FOUND";
                        break;
                    case -3:
                        message = "NETWORK_ERROR";
                        break;
                    case -2:
                        message = "PLAY_STORE_NOT_FOUND";
                        break;
                    case -1:
                        message = "API_NOT_AVAILABLE";
                        break;
                    case 0:
                        message = "NO_ERROR";
                        break;
                    // Codes outside -10 to 0 get a null label, and org.json's put drops a key
                    // whose value is null, so the label field is then absent; a null message is
                    // dropped the same way.
                    default:
                        message = null;
                        break;
                }
            }
            jSONObject2.put("label", message);
            jSONObject2.put("message", th.getMessage());
            jSONObject.put("error", jSONObject2);
            return jSONObject.toString();
        } catch (JSONException e) {
            // This fixed string with code -100 is returned only if building the JSON fails.
            return "{\"error\":{\"code\":-100}}";
        }
    }

    /**
     * A null or empty list sends the call with null in place of JSON; otherwise the JSON goes
     * inside single quotes as the second argument.
     */
    @Override
    public void onDetected(int i, ArrayList arrayList, int i2, Bitmap bitmap) {
        if (arrayList == null || arrayList.size() == 0) {
            LogWriter logWriter = DebugLog.log;
            Locale locale = Locale.US;
            logWriter.runScript("AndroidHandler.OnImageNudityDetected(" + i + ", null)", false);
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            int size = arrayList.size();
            int index = 0;
            while (index < size) {
                Object item = arrayList.get(index);
                index++;
                // A non-Detection item throws ClassCastException, which is caught below, and then
                // no script is sent.
                Detection detection = (Detection) item;
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("id", detection.classNumber);
                jSONObject2.put("score", detection.score);
                int[] iArr = new int[4];
                RectF rectF = detection.location;
                // Each corner is truncated toward zero by the int cast, so 7.8 becomes 7.
                iArr[0] = (int) rectF.left;
                iArr[1] = (int) rectF.top;
                iArr[2] = (int) rectF.right;
                iArr[3] = (int) rectF.bottom;
                jSONObject2.put("location", new JSONArray(iArr));
                jSONArray.put(jSONObject2);
            }
            jSONObject.put("recognition", jSONArray);
            // time is the third argument, copied unchanged.
            jSONObject.put("time", i2);
            if (bitmap != null) {
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    // Base64 flag 0 wraps output lines with newlines; each is replaced by %20 so
                    // the quoted JSON argument stays on one line.
                    jSONObject.put("image", "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0).replace("\n", "%20"));
                }
            }
            LogWriter logWriter2 = DebugLog.log;
            Locale locale2 = Locale.US;
            logWriter2.runScript("AndroidHandler.OnImageNudityDetected(" + i + ", '" + jSONObject.toString() + "')", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
