/*
 * Acts as a one-shot unary request stream and also holds static helpers for call dismissal and
 * call blocking. As a stream, writePayload serializes one message into payload and reports its
 * size to the tracers held in stream; close then passes those bytes with handle to the transport
 * sink and clears both fields. The fields context, handle, stream and payload are shared state
 * that the constructor fills and close and setCancelled cast to concrete types. Separately,
 * sendDismissNotification posts a "dismiss" FCM message, and queueCallBlock either emits a
 * call-block id now or appends it to a stored preference.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.gtm.zzbu;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.bridge2.DebugLog;
import app.bridge2.DeferredResultCallback;
import app.bridge2.MessageHandler;

import app.core.Codec;
import app.core.LoadBalancer;
import app.core.Picker;

import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.TlsSocketFactory;
import app.listeners.TokenStore;

import app.tasks2.ChromeClient;
import app.tasks2.TracerGroup;

import app.logging.Logger;

import app.transport.TransportStream;

import app.messages.OutgoingMessage;

import app.io.StreamUtils;

import app.errors.Errors;

import app.checks.Checks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RpcCall implements ChromeClient {
    /**
     * The constructor's zzbu argument; close casts it to TransportStream to reach the sink.
     */
    public Object context;
    /**
     * Comes from the context's zzd(); close casts it to Picker and setCancelled casts it to
     * MessageHandler.
     */
    public Object handle;
    /**
     * A TaskListener, which writePayload reads as a TracerGroup to reach its tracers.
     */
    public Object stream;
    /**
     * Holds the serialized request bytes from writePayload until close sends them; it is null
     * outside that window.
     */
    public Serializable payload;

    /**
     * Requires zzd() to return non-null and builds an enabled TaskListener on the context's logger
     * before storing it.
     */
    public RpcCall(zzbu analyticsContext) {
        handle = analyticsContext.zzd();
        Logger logger = analyticsContext.zzr();

        Preconditions.checkNotNull(handle);
        payload = null;
        TaskListener listener = new TaskListener(this, logger);

        listener.enabled = true;
        stream = listener;
        context = analyticsContext;
    }

    /**
     * Returns true only when FCM answers HTTP 200. An empty token sends nothing and returns false.
     * Any exception, including a null token, is caught by the outer handler, logged and turned
     * into false.
     */
    public static boolean sendDismissNotification(String token, String targetToken, String senderUid, String dismisser, String callId) {
        try {
            if (!token.isEmpty()) {
                URL urlFcm = new URL("https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send");
                HttpURLConnection fcmConn;
                OutputStreamWriter out;
                try {
                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request.
                    fcmConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument((URLConnection) urlFcm.openConnection());
                    fcmConn.setRequestMethod("POST");
                    fcmConn.setRequestProperty("Content-Type", "application/json");
                    fcmConn.setRequestProperty("Authorization", "Bearer " + token);
                    fcmConn.setDoOutput(true);
                    out = new OutputStreamWriter(fcmConn.getOutputStream());
                } catch (Exception e) {
                    // retry once with a different socket factory after a TLS handshake failure
                    if (e.toString().contains("javax.net.ssl.SSLHandshakeException")) {
                        // setDefaultSSLSocketFactory is process-wide, so every later
                        // HttpsURLConnection also uses TlsSocketFactory. A second failure here
                        // goes to the outer catch without another retry.
                        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                        fcmConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument((URLConnection) urlFcm.openConnection());
                        fcmConn.setRequestMethod("POST");
                        fcmConn.setRequestProperty("Content-Type", "application/json");
                        fcmConn.setRequestProperty("Authorization", "Bearer " + token);
                        fcmConn.setDoOutput(true);
                        out = new OutputStreamWriter(fcmConn.getOutputStream());
                    } else {
                        // Failures other than a TLS handshake skip the retry and are logged by the
                        // outer catch.
                        throw e;
                    }
                }

                try {
                    // The body has this shape:
                    // {"message":{"token":targetToken,"data":{"type":"dismiss","fbUid","sender","finderId"},"apns":{"payload":{"aps":{"alert":{...}}}},"android":{"priority":"high"}}}.
                    JSONObject json = new JSONObject();
                    JSONObject message = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("type", "dismiss");
                    data.put("fbUid", senderUid);
                    data.put("sender", dismisser);
                    data.put("finderId", callId);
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
                    // The writer is closed before getResponseCode so the whole body is sent before
                    // the response is read.
                    out.close();
                    int responseCode = fcmConn.getResponseCode();
                    if (responseCode == 200) {
                        // The success body is read to the end and discarded, which lets
                        // HttpURLConnection reuse the connection.
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(fcmConn.getInputStream()))) {
                            while (br.readLine() != null);
                        }

                        return true;
                    } else {
                        // On a non-200 code, the error body is gathered into a logged exception
                        // and the method falls through to return false.
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(fcmConn.getErrorStream()))) {
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = br.readLine()) != null)
                                response.append(line);

                            Exception e = new Exception("Failed sendFCM(). responseCode: " + responseCode + ", Error: " + response.toString());
                            MediaUtils.logException(e);
                        }
                    }
                } catch (Exception e) {
                    // If building or sending fails, the connection and writer are released before
                    // the exception is rethrown to be logged.
                    fcmConn.disconnect();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            MediaUtils.logException(e);
        }

        return false;
    }

    public static void logCallBlock(String id) {
        // Only ids of letters, digits, "_", ":" and "-" are emitted, wrapped in single quotes. For
        // example, "ab:12" is emitted as 'ab:12', while "a b" is dropped silently.
        if (!id.matches("[A-Za-z0-9_:-]+")) {
            // not a valid callblock id
        } else {
            DebugLog.log.emit("OnCallBlock", "\'" + id + "\'");
        }
    }

    /**
     * Null or empty ids are ignored. If DebugLog.log is attached, the id is emitted at once;
     * otherwise the "fbuid" string plus "|" plus the id is stored under "pendingCallBlock". For
     * example, "x" and "c1" give "x|c1".
     */
    public static void queueCallBlock(String id) {
        if (id != null && !id.isEmpty()) {
            if (DebugLog.log.attached) {
                logCallBlock(id);
            } else {
                String pending = PrefsHolder.Preferences.getString(null, "fbuid", "", false);
                pending = pending + "|" + id;
                PrefsHolder.Preferences.putString("pendingCallBlock", pending);
            }
        }
    }

    /**
     * The codec is ignored and this is returned for chaining.
     */
    @Override
    public ChromeClient setCodec(Codec gzipKind) {
        return this;
    }

    @Override
    public void writePayload(OutgoingMessage message) {
        // Must be called at most once per payload cycle, so payload must still be null. The
        // constructor sets it to null and close clears it again.
        Checks.checkState((byte[]) payload == null, "writePayload should not be called multiple times");

        try {
            payload = StreamUtils.toBytes(message);
        } catch (IOException e) {
            // On a serialization failure, payload stays null, no tracer is notified and close
            // would then fail its check.
            Errors.propagate(e);
            return;
        }

        // Tracers get four passes with the same size, since no compression happens. A 120-byte
        // payload gives onMessageStart(0), onMessageSent(120, 0, 120), onWireSize(120) and
        // onRawSize(120).
        LoadBalancer[] tracers = ((TracerGroup) stream).tracers;
        LoadBalancer[] tracersArr = ((TracerGroup) stream).tracers;
        int length = tracers.length;
        int i = 0;
        while (i < length) {
            LoadBalancer tracer = tracers[i];
            tracer.onMessageStart(0);
            i++;
        }
        long wireSize = ((byte[]) payload).length;
        LoadBalancer[] tracersArr2 = ((TracerGroup) stream).tracers;
        int length2 = tracersArr2.length;
        int i2 = 0;
        long wireSize2 = wireSize;
        long reqSize2 = wireSize2;
        while (true) {
            if (i2 >= length2) {
                break;
            }
            tracersArr[i2].onMessageSent(wireSize2, 0, reqSize2);
            i2++;
        }
        long wireSize3 = ((byte[]) payload).length;
        LoadBalancer[] tracersArr3 = ((TracerGroup) stream).tracers;
        int length3 = tracersArr3.length;
        int i3 = 0;
        while (i3 < length3) {
            LoadBalancer tracer = tracersArr3[i3];
            tracer.onWireSize(wireSize3);
            i3++;
        }
        long reqSize3 = ((byte[]) payload).length;
        LoadBalancer[] tracersArr4 = tracersArr;
        int length4 = tracersArr4.length;
        int i4 = 0;
        while (i4 < length4) {
            LoadBalancer tracer = tracersArr4[i4];
            tracer.onRawSize(reqSize3);
            i4++;
        }
    }

    @Override
    public void close() {
        // Sets the flag directly rather than through setCancelled, so no handler message is
        // removed or scheduled.
        cancelled = true;

        // Fails if writePayload never stored bytes or if close already ran.
        Checks.checkState((byte[]) payload != null, "Lack of request message. GET request is only supported for unary requests");

        ((TransportStream) context).sink.send((Picker) handle, (byte[]) payload);

        // Clearing both fields allows another writePayload/close cycle.
        payload = null;
        handle = null;
    }

    /**
     * Left empty because the single buffered message is sent whole in close, so limits and
     * flushing have nothing to act on.
     */
    @Override
    public void setMessageLimit(int numMessages) {

    }

    @Override
    public void flush() {

    }

    /**
     * Reports the cancelled flag, which close sets to true.
     */
    @Override
    public boolean isClosed() {
        return cancelled;
    }

    /**
     * Does nothing unless all four arguments are non-null and senderUid is non-empty. It then
     * fetches the cached access token and hands the arguments and this to a
     * DeferredResultCallback.
     */
    public void postDismissNotification(String senderUid, String senderToken, String targetUid, String callId) {
        if (senderUid != null && senderToken != null && targetUid != null && callId != null && !senderUid.equals("")) {
            TokenStore.cachedToken.fetch(false, new DeferredResultCallback(this, senderUid, senderToken, targetUid, callId));
        }
    }

    /**
     * Shared by close, isClosed and the synchronized accessors below.
     */
    public boolean cancelled;
    public synchronized boolean isCancelled() { return cancelled; }
    /**
     * Acts only when the value changes. It removes pending what=0 messages and, when cancelling,
     * schedules a new what=0 message 30000 ms (30 s) later, so repeated cancels never stack
     * messages.
     */
    public synchronized void setCancelled(boolean status) {
        if (cancelled != status) {
            cancelled = status;
            ((MessageHandler) handle).removeMessages(0, null);
            if (cancelled)
                ((MessageHandler) handle).sendEmptyMessageDelayed(0, 30000L);
        }
    }

    /**
     * Leaves every field null and cancelled false, so handle must be set before setCancelled
     * changes the flag.
     */
    public RpcCall() {}
}
