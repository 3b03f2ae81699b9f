/*
 * A ValueListener whose behaviour depends on which constructor built it. In branch 0 it finishes a
 * CurrentUserLoader's token fetch: it stores the Firebase uid and token in the BLoginManager and
 * then notifies the active LoginProvider. In branch 1 the value is a bearer access token, and the
 * stored form JSON is reshaped into a push message with token, data, apns and android sections.
 * That message is then posted on the shared pool, with any problem reported to the
 * ActionDispatcher as an error. target and data hold different types per branch, so every cast
 * depends on branch.
 */
package app.auth;

import androidx.emoji2.text.ArgumentsTask;

import app.bridge2.ActionDispatcher;
import app.response.AuthResponder;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;

import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import vixr.bermuda.login.BLoginManager;

public final class PushSender implements ValueListener {
    /**
     * 0 means login completion (data is the CurrentUserLoader, target the FirebaseUser); 1 means
     * push send (target is the ActionDispatcher, data the form JSON).
     */
    public final int branch;
    public final Object target;
    public final Object data;

    /**
     * Login branch: the token delivered later is stored for this user in the loader's manager.
     */
    public PushSender(CurrentUserLoader currentUserLoader, FirebaseUser authUserBase) {
        this.branch = 0;
        this.data = currentUserLoader;
        this.target = authUserBase;
    }

    /**
     * Push branch: the form JSON is edited in place while the message is built, so the caller's
     * object changes.
     */
    public PushSender(ActionDispatcher actionDispatcher, JSONObject formData) {
        this.branch = 1;
        this.target = actionDispatcher;
        this.data = formData;
    }

    /**
     * Branch 0 clears the manager's user id and token to empty strings; branch 1 does nothing
     * here.
     */
    @Override // app.listeners.ValueListener
    public final void onStart() {
        switch (this.branch) {
            case 0:
                BLoginManager loginManager = ((CurrentUserLoader) this.data).loginManager;
                BLoginManager.setUserId(loginManager, "");
                BLoginManager.setToken(loginManager, "");
                return;
            default:
                return;
        }
    }

    /**
     * Branch 0 expects the value to be the ID token string; branch 1 expects it to be an access
     * token string.
     */
    @Override // app.listeners.ValueListener
    public final void onValue(Object obj) {
        switch (this.branch) {
            case 0:
                String token = (String) obj;
                BLoginManager bLoginManager = ((CurrentUserLoader) this.data).loginManager;
                FirebaseUser authUserBase = (FirebaseUser) this.target;
                BLoginManager.setUserId(bLoginManager, authUserBase.getUid());
                BLoginManager.setToken(bLoginManager, token);
                // The provider hook runs only after both id and token are stored, so onUserReady
                // can read them from the manager.
                LoginProvider loginProvider = BLoginManager.getProvider(bLoginManager);
                if (loginProvider != null) {
                    loginProvider.onUserReady(authUserBase, token);
                    return;
                }
                return;
            default:
                // Converts the form data into a message with apns and android sections and posts it.
                String accessToken = (String) obj;
                ActionDispatcher actionDispatcher = (ActionDispatcher) this.target;
                JSONObject formData = (JSONObject) this.data;
                try {
                    // Each validation failure reports a distinct message and stops without sending
                    // anything.
                    if (accessToken.isEmpty()) {
                        AuthResponder.deliverError(actionDispatcher, "accessToken.isEmpty");
                    } else if (!formData.has("to")) {
                        AuthResponder.deliverError(actionDispatcher, "formdata is missing the to attribute");
                    } else {
                        String to = formData.getString("to");
                        if (!formData.has("data")) {
                            AuthResponder.deliverError(actionDispatcher, "formdata is missing the data attribute");
                        } else {
                            JSONObject dataObject = formData.getJSONObject("data");
                            // Title and body come from data first; the notification section fills
                            // them only when data left them empty.
                            String title = dataObject.has("title") ? dataObject.getString("title") : "";
                            String body = dataObject.has("body") ? dataObject.getString("body") : "";
                            // The badge defaults to 1 and is removed from data so it does not
                            // travel as a data field.
                            int badge = dataObject.has("badge") ? dataObject.getInt("badge") : 1;
                            if (dataObject.has("badge")) {
                                dataObject.remove("badge");
                            }
                            JSONObject notification = null;
                            boolean mutableContent = false;
                            // Values from the notification section take precedence over data for
                            // badge, e.g. data badge 3 and notification badge 5 give 5.
                            if (formData.has("notification")) {
                                notification = formData.getJSONObject("notification");
                                // Example: data title "Hi" with notification title "Yo" keeps
                                // "Hi"; with no data title the result is "Yo".
                                if (title.isEmpty() && notification.has("title")) {
                                    title = notification.getString("title");
                                }
                                if (body.isEmpty() && notification.has("body")) {
                                    body = notification.getString("body");
                                }
                                if (notification.has("badge")) {
                                    badge = notification.getInt("badge");
                                    notification.remove("badge");
                                }
                                // mutable_content is taken out of the notification and later
                                // copied to the apns payload only when it is true.
                                if (notification.has("mutable_content")) {
                                    mutableContent = notification.getBoolean("mutable_content");
                                    notification.remove("mutable_content");
                                }
                            }
                            JSONObject notificationObject = notification == null ? new JSONObject() : notification;
                            notificationObject.put("title", title);
                            notificationObject.put("body", body);
                            // Data values are sent as strings.
                            Iterator<String> keys = dataObject.keys();
                            while (keys.hasNext()) {
                                try {
                                    String key = keys.next();
                                    Object value = dataObject.get(key);
                                    if (value instanceof Number) {
                                        dataObject.put(key, String.valueOf(value));
                                    } else if (value instanceof Boolean) {
                                        dataObject.put(key, String.valueOf(value));
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                            JSONObject root = new JSONObject();
                            JSONObject message = new JSONObject();
                            JSONObject apns = null;
                            JSONObject payload = null;
                            JSONObject aps = null;
                            JSONObject alert = null;
                            // Any apns, payload, aps or alert objects supplied in the form are
                            // reused and filled in; missing levels are created empty below.
                            if (formData.has("apns")) {
                                apns = formData.getJSONObject("apns");
                                if (apns.has("payload")) {
                                    payload = apns.getJSONObject("payload");
                                    if (payload.has("aps")) {
                                        aps = payload.getJSONObject("aps");
                                        if (aps.has("alert")) {
                                            alert = aps.getJSONObject("alert");
                                        }
                                    }
                                }
                            }
                            if (apns == null) {
                                apns = new JSONObject();
                            }
                            if (payload == null) {
                                payload = new JSONObject();
                            }
                            // An existing payload mutable_content value is never overwritten.
                            if (mutableContent && !payload.has("mutable_content")) {
                                payload.put("mutable_content", mutableContent);
                            }
                            if (aps == null) {
                                aps = new JSONObject();
                            }
                            // A badge already set in the supplied aps wins over both the data and
                            // notification badges.
                            if (!aps.has("badge")) {
                                aps.put("badge", badge);
                            }
                            if (alert == null) {
                                alert = new JSONObject();
                            }
                            // Alert title and body supplied under apns win; only missing ones take
                            // the resolved title and body.
                            if (!alert.has("title")) {
                                alert.put("title", title);
                            }
                            if (!alert.has("body")) {
                                alert.put("body", body);
                            }
                            // Numeric apns-priority and apns-expiration headers are turned into
                            // strings, e.g. 10 becomes "10", before any defaults are considered.
                            if (apns.has("headers")) {
                                JSONObject headers = apns.getJSONObject("headers");
                                if (headers.has("apns-priority")) {
                                    Object priorityValue = headers.get("apns-priority");
                                    if (priorityValue instanceof Number) {
                                        headers.put("apns-priority", String.valueOf(priorityValue));
                                    }
                                }
                                if (headers.has("apns-expiration")) {
                                    Object expirationValue = headers.get("apns-expiration");
                                    if (expirationValue instanceof Number) {
                                        headers.put("apns-expiration", String.valueOf(expirationValue));
                                    }
                                }
                            }
                            // Nested objects are attached bottom-up, which also re-attaches reused
                            // objects to the same keys.
                            aps.put("alert", alert);
                            payload.put("aps", aps);
                            apns.put("payload", payload);
                            // A form android section is reused; otherwise an empty one is sent.
                            JSONObject android = formData.has("android") ? formData.getJSONObject("android") : new JSONObject();
                            // The top-level priority goes into android unless it already has one.
                            if (formData.has("priority")) {
                                String priority = formData.getString("priority");
                                if (!android.has("priority")) {
                                    android.put("priority", priority);
                                }
                                if (apns.has("headers")) {
                                    JSONObject headers = apns.getJSONObject("headers");
                                    if (!headers.has("apns-priority")) {
                                        // The apns header is set only when apns already has a
                                        // headers object: "high" maps to "10", any other value to
                                        // "5".
                                        headers.put("apns-priority", "high".equals(priority) ? "10" : "5");
                                    }
                                }
                            }
                            // A zero time_to_live is skipped; otherwise seconds become
                            // milliseconds, e.g. 60 gives the header "60000", again only when
                            // headers exist and lack a value.
                            if (formData.has("time_to_live")) {
                                int timeToLive = formData.getInt("time_to_live");
                                if (timeToLive != 0 && apns.has("headers")) {
                                    JSONObject headers = apns.getJSONObject("headers");
                                    if (!headers.has("apns-expiration")) {
                                        headers.put("apns-expiration", String.valueOf(timeToLive * 1000));
                                    }
                                }
                            }
                            // Any android notification section is dropped, leaving Android only
                            // the data section.
                            if (android.has("notification")) {
                                android.remove("notification");
                            }
                            // The recipient from the form's to field becomes the message token.
                            message.put("token", to);
                            message.put("data", dataObject);
                            message.put("apns", apns);
                            message.put("android", android);
                            root.put("message", message);
                            // Request headers mark the body as JSON and carry the access token as
                            // a bearer credential.
                            HashMap hashMap = new HashMap();
                            hashMap.put("Content-Type", "application/json");
                            hashMap.put("Authorization", "Bearer " + accessToken);
                            // The post runs on the shared pool, and its result goes to a new
                            // ActionDispatcher derived from the original.
                            SharedPools.pool.execute(new ArgumentsTask(hashMap, root.toString(), new ActionDispatcher(actionDispatcher, 5), 11), null);
                        }
                    }
                } catch (Throwable th2) {
                    // Any JSON or type error while reshaping is logged, and its message is
                    // reported to the dispatcher.
                    MediaUtils.logException(th2);
                    AuthResponder.deliverError(actionDispatcher, th2.getMessage());
                }
                return;
        }
    }

    private void reset() {
    }
}
