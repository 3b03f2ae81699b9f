package androidx.emoji2.text;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;

import app.auth.GoogleProvider;
import app.bridge2.QueuedAction;
import app.listeners.EventHandler;
import app.listeners.HttpRequest;
import app.listeners.ValueListener;
import app.listeners.PrefsHolder;
import app.listeners.SharedPools;
import app.response.AuthResponder;
import app.gl.StatusListener;
import app.gl.StickerDownloader;
import app.listeners.CallbackAdapter;
import app.listeners.MediaUtils;
import app.webrtc.FilterState;
import app.webrtc.ReceiverPeer;
import app.webrtc.RtcCallSession;
import app.webrtc.SenderPeer;

/**
 * App code that the shrinker put in this library package: a runnable whose kind picks the action.
 * Kind 5: replays the progress steps a sticker download already reached to a listener that joined
 * late.
 * Kind 11 (pool): posts a push message (body, with its headers) to the FCM v1 send API and hands
 * the reply text to the listener; a failed send gives the listener the error. The setting
 * (system property) "bermuda.fcm.url" points the send at another server, e.g. a local one.
 * Kind 12 (render queue): a filter shader that needs no textures is handed to the listener
 * (FilterApplyTask); a released FilterState gets nothing.
 * Kind 13 (call executor): a signalling message from the page (nativeRTC_onMessage). "answer" is
 * the remote answer to the sending peer's offer, "offer" the remote offer for the receiving peer
 * (which then answers), "candidate_viewer" an ICE candidate of the remote viewer (for the sending
 * peer) and "candidate" one of the remote sender (for the receiving peer). Payloads are the JSON
 * the peers send out (Gson form of SessionDescription / IceCandidate).
 */
public final class ArgumentsTask implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final int kind;

    public ArgumentsTask(Object arg1, Object arg2, Object arg3, int kind) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = null;
        this.kind = kind;
    }

    public ArgumentsTask(GoogleProvider provider, PeopleService service, GoogleSignInAccount account, EventHandler callback) {
        this.arg1 = provider;
        this.arg2 = service;
        this.arg3 = account;
        this.arg4 = callback;
        this.kind = 1;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PeopleService service = (PeopleService) this.arg2;
                GoogleSignInAccount account = (GoogleSignInAccount) this.arg3;
                EventHandler callback = (EventHandler) this.arg4;
                String gender = "";
                String birthday = "";
                try {
                    Person person = service.people().get("people/me").setPersonFields("genders,birthdays").execute();
                    if (person.getGenders() != null) {
                        for (Gender g : person.getGenders()) {
                            if (g != null && g.getValue() != null) {
                                gender = g.getValue();
                                break;
                            }
                        }
                    }
                    if (person.getBirthdays() != null) {
                        for (Birthday b : person.getBirthdays()) {
                            Date date = b == null ? null : b.getDate();
                            // Only a full date (year, month and day) is kept, as yyyy-MM-dd.
                            if (date != null && date.getYear() != null && date.getMonth() != null && date.getDay() != null) {
                                birthday = String.format(java.util.Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());
                                break;
                            }
                        }
                    }
                    JSONObject info = new JSONObject();
                    info.put("uid", account.getId());
                    info.put("gender", gender);
                    info.put("birthday", birthday);
                    PrefsHolder.Preferences.putString("android_google_additional_user_info", info.toString());
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
                AuthResponder authResponder = SharedPools.pool;
                authResponder.execute(new QueuedAction(authResponder, callback, gender, birthday, 1), null);
                return;
            }
            case 5: {
                StickerDownloader downloader = (StickerDownloader) this.arg1;
                int[] steps = (int[]) this.arg2;
                StatusListener listener = (StatusListener) this.arg3;
                for (int step : steps) {
                    listener.onStatus(step, downloader.name);
                }
                return;
            }
            case 11: {
                HttpRequest request = new HttpRequest(System.getProperty("bermuda.fcm.url",
                        "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send"), (String) this.arg2, (java.util.HashMap) this.arg1);
                String reply = (String) request.call();
                if (request.responseCode == 200) {
                    AuthResponder.deliverValue((ValueListener) this.arg3, reply);
                } else {
                    AuthResponder.deliverError((ValueListener) this.arg3, request.errorMessage);
                }
                return;
            }
            case 12: {
                FilterState state = (FilterState) this.arg1;
                CallbackAdapter listener = (CallbackAdapter) this.arg2;
                String shader = (String) this.arg3;
                synchronized (state) {
                    if (state.released) {
                        return;
                    }
                }
                listener.onPair(state, shader);
                return;
            }
            case 13: {
                RtcCallSession session = (RtcCallSession) this.arg1;
                String type = (String) this.arg2;
                String payload = (String) this.arg3;
                if (session.closed || type == null || payload == null) {
                    return;
                }
                try {
                    SenderPeer sender = session.peer;
                    ReceiverPeer receiver = session.recorder;
                    switch (type) {
                        case "answer":
                            if (sender != null) {
                                sender.setRemoteDescription(session.serializer.fromJson(payload, SessionDescription.class));
                            }
                            return;
                        case "offer":
                            if (receiver != null) {
                                receiver.setRemoteDescription(session.serializer.fromJson(payload, SessionDescription.class));
                            }
                            return;
                        case "candidate_viewer":
                            if (sender != null) {
                                sender.addIceCandidate(session.serializer.fromJson(payload, IceCandidate.class));
                            }
                            return;
                        case "candidate":
                            if (receiver != null) {
                                receiver.addIceCandidate(session.serializer.fromJson(payload, IceCandidate.class));
                            }
                            return;
                        default:
                            MediaUtils.logDebug("nativeRTC_onMessage(). unknown type=" + type);
                            return;
                    }
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
                return;
            }
            default:
                throw new IllegalStateException("ArgumentsTask kind " + this.kind);
        }
    }
}
