package app.tasks;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.bridge2.DebugLog;
import app.bridge2.DeferredResultCallback;
import app.bridge2.MessageHandler;

import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.TlsSocketFactory;
import app.listeners.TokenStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The shared call state (SharedStateHolder.instance): whether a call is pending, the sender, call
 * id and token of that call, and the handler that clears it; also the dismiss push and the call
 * block queue.
 */
// The RPC-stream role of this merged class (ChromeClient, its gtm constructor) is created only by
// library code and is not part of this program.
public class RpcCall {
    public Object context;
    public Object handle;
    public Object stream;
    public Serializable payload;

    /**
     * Sends an FCM v1 "dismiss" data message to targetToken. It returns true only on HTTP 200.
     * Other codes and exceptions are logged and return false, and an empty token skips the
     * request. The setting (system property) "bermuda.fcm.url" points it at another server, as for
     * sendFCM.
     */
    public static boolean sendDismissNotification(String token, String targetToken, String senderUid, String dismisser, String callId) {
        HttpURLConnection fcmConn = null;
        OutputStreamWriter out = null;
        try {
            if (!token.isEmpty()) {
                URL urlFcm = new URL(System.getProperty("bermuda.fcm.url", "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send"));
                try {
                    fcmConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlFcm.openConnection());
                    fcmConn.setRequestMethod("POST");
                    fcmConn.setRequestProperty("Content-Type", "application/json");
                    fcmConn.setRequestProperty("Authorization", "Bearer " + token);
                    fcmConn.setDoOutput(true);
                    out = new OutputStreamWriter(fcmConn.getOutputStream());
                } catch (Exception e) {
                    // retry once with a different socket factory after a TLS handshake failure
                    if (e.toString().contains("javax.net.ssl.SSLHandshakeException")) {
                        // This replaces the process-wide default HTTPS socket factory, so later
                        // HTTPS connections also use it. A second failure here goes to the outer
                        // catch.
                        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                        fcmConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlFcm.openConnection());
                        fcmConn.setRequestMethod("POST");
                        fcmConn.setRequestProperty("Content-Type", "application/json");
                        fcmConn.setRequestProperty("Authorization", "Bearer " + token);
                        fcmConn.setDoOutput(true);
                        out = new OutputStreamWriter(fcmConn.getOutputStream());
                    } else {
                        // Non-handshake errors reach the outer catch, which logs them and returns
                        // false.
                        throw e;
                    }
                }

                JSONObject json = new JSONObject();
                JSONObject message = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("type", "dismiss");
                data.put("fbUid", senderUid);
                data.put("sender", dismisser);
                data.put("finderId", callId);
                // The apns block gives iOS devices a visible alert, and the android block asks for
                // high-priority delivery.
                JSONObject apns = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject aps = new JSONObject();
                JSONObject alert = new JSONObject();
                alert.put("title", "EXAMPLEAPP");
                alert.put("body", "dismiss");
                aps.put("alert", alert);
                payload.put("aps", aps);
                apns.put("payload", payload);
                JSONObject android = new JSONObject();
                android.put("priority", "high");
                message.put("token", targetToken);
                message.put("data", data);
                message.put("apns", apns);
                message.put("android", android);
                json.put("message", message);

                out.write(json.toString());
                out.close();
                int responseCode = fcmConn.getResponseCode();
                if (responseCode == 200) {
                    // The body is read fully and discarded so the connection can be reused.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(fcmConn.getInputStream()))) {
                        while (br.readLine() != null);
                    }

                    return true;
                } else {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(fcmConn.getErrorStream()))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null)
                            response.append(line);

                        Exception e = new Exception("Failed sendFCM(). responseCode: " + responseCode + ", Error: " + response.toString());
                        MediaUtils.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            // The writer and connection are released when building or sending the body fails.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (fcmConn != null)
                fcmConn.disconnect();
            MediaUtils.logException(e);
        }

        return false;
    }

    /**
     * Only ids made of letters, digits, '_', ':' and '-' are emitted, wrapped in single quotes.
     * Anything else is dropped.
     */
    public static void logCallBlock(String id) {
        if (!id.matches("[A-Za-z0-9_:-]+")) {
            // not a valid callblock id
        } else {
            DebugLog.log.emit("OnCallBlock", "\'" + id + "\'");
        }
    }

    /**
     * Null or empty ids are ignored. If the log is not attached, the id is appended after a '|' to
     * the stored fbuid value and saved under pendingCallBlock.
     */
    public static void queueCallBlock(String id) {
        if (id != null && !id.isEmpty()) {
            if (DebugLog.log.scriptReady) {
                logCallBlock(id);
            } else {
                String pending = PrefsHolder.Preferences.getString(null, "fbuid", "", false);
                pending = pending + "|" + id;
                PrefsHolder.Preferences.putString("pendingCallBlock", pending);
            }
        }
    }

    /**
     * Nothing is sent unless all arguments are non-null and senderUid is non-empty. The ids travel
     * to the token callback.
     */
    public void postDismissNotification(String senderUid, String senderToken, String targetUid, String callId) {
        if (senderUid != null && senderToken != null && targetUid != null && callId != null && !senderUid.equals("")) {
            TokenStore.cachedToken.fetchAccessToken(false, new DeferredResultCallback(this, senderUid, senderToken, targetUid, callId));
        }
    }

    public boolean cancelled;
    public synchronized boolean isCancelled() { return cancelled; }
    public synchronized void setCancelled(boolean status) {
        // Only a real change touches the handler. Pending what-0 messages are removed, and
        // cancelling schedules a new one 30 seconds later.
        if (cancelled != status) {
            cancelled = status;
            ((MessageHandler) handle).removeMessages(0, null);
            if (cancelled)
                ((MessageHandler) handle).sendEmptyMessageDelayed(0, 30000L);
        }
    }

    /**
     * Leaves every field null. A call built this way cannot write or close until the fields are
     * set.
     */
    public RpcCall() {}
}
