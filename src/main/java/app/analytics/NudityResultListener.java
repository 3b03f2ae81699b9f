/*
 * Task listener that reports an age-signals lookup through DebugLog.log.callback, keyed by
 * payload.message and always with true as the third argument. onSuccess maps an AgeSignalsResult
 * to JSON and writes JSONObject.NULL for each missing field. onFailure and any JSONException go
 * through ImageRecognitionHelper.errorToJson instead.
 */
package app.analytics;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.bridge2.DebugLog;
import app.bridge2.LogWriter;
import app.bridge2.TaskResultListener;

import java.util.Date;

import com.google.android.play.agesignals.AgeSignalsResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class NudityResultListener implements OnSuccessListener, OnFailureListener {
    public final ImageRecognitionHelper owner;
    public final TaskResultListener payload;

    public NudityResultListener(ImageRecognitionHelper owner, TaskResultListener payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onFailure(Exception exception) {
        // errorToJson is static; owner.getClass() only throws NullPointerException early when
        // owner is null.
        owner.getClass();
        String errorToJson = ImageRecognitionHelper.errorToJson(exception);
        String str = payload.message;
        DebugLog.log.getClass();
        DebugLog.log.callback(str, errorToJson, true);
    }

    @Override
    public void onSuccess(Object obj) {
        String errorToJson;
        ImageRecognitionHelper instance = owner;
        // The task result must be an AgeSignalsResult, or this cast throws.
        AgeSignalsResult callCallback = (AgeSignalsResult) obj;
        instance.getClass();
        try {
            JSONObject jSONObject = new JSONObject();
            Integer num = callCallback.userStatus();
            String str = null;
            // Status codes 0 to 5 get a label, so 2 gives SUPERVISED_APPROVAL_PENDING; any other
            // code, or null, leaves the label null.
            if (num != null) {
                switch (num.intValue()) {
                    case 0:
                        str = "VERIFIED";
                        break;
                    case 1:
                        str = "SUPERVISED";
                        break;
                    case 2:
                        str = "SUPERVISED_APPROVAL_PENDING";
                        break;
                    case 3:
                        str = "SUPERVISED_APPROVAL_DENIED";
                        break;
                    case 4:
                        str = "UNKNOWN";
                        break;
                    case 5:
                        str = "DECLARED";
                        break;
                }
            }
            Date date = callCallback.mostRecentApprovalDate();
            // Missing values are written as JSONObject.NULL rather than null, so every key still
            // appears in the output, holding a JSON null.
            jSONObject.put("userStatus", num == null ? JSONObject.NULL : num);
            jSONObject.put("userStatusLabel", str == null ? JSONObject.NULL : str);
            Object obj2 = callCallback.ageLower();
            if (obj2 == null) {
                obj2 = JSONObject.NULL;
            }
            jSONObject.put("ageLower", obj2);
            Object obj3 = callCallback.ageUpper();
            if (obj3 == null) {
                obj3 = JSONObject.NULL;
            }
            jSONObject.put("ageUpper", obj3);
            // The approval date is sent as epoch milliseconds from Date.getTime().
            jSONObject.put("mostRecentApprovalDate", date == null ? JSONObject.NULL : Long.valueOf(date.getTime()));
            Object obj4 = callCallback.installId();
            if (obj4 == null) {
                obj4 = JSONObject.NULL;
            }
            jSONObject.put("installId", obj4);
            errorToJson = jSONObject.toString();
        } catch (JSONException e) {
            // A JSON failure is still reported through the same callback, as an INTERNAL_ERROR
            // body with code -100.
            errorToJson = ImageRecognitionHelper.errorToJson(e);
        }
        String str2 = payload.message;
        DebugLog.log.getClass();
        DebugLog.log.callback(str2, errorToJson, true);
    }
}
