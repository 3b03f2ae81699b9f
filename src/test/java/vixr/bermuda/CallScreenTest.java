/*
 * Drives the incoming-call flow under Robolectric. started() prepares a user signed in with Google
 * and loads the page, callPush delivers a Firebase call push and hands the activity it starts back
 * to the controller, and later() runs the screen's delayed switches. The first test follows the
 * call screen through answer, decline, block and the page's own end calls, with token and push
 * requests logged by a local HttpServer. The second follows call audio through room entry, volume,
 * filters, talk detection and teardown. The pending call is reset in the first test's finally
 * block because it is process state.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.bridge2.CallFragment;
import app.bridge2.SharedStateHolder;
import app.bridge2.VolumeObserver;
import app.webrtc.CallListener;
import app.webrtc.RtcCallSession;

/** The incoming-call screen and call audio from the start, as a push and the page drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class CallScreenTest {

    /** A user who signed in with Google before ("me"): the start signs in again and loads the page. */
    private static PageHost started() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The claims segment is URL-safe Base64 without padding or wrapping, the form of a JWT
        // segment; its subject, me, matches fbuid below.
        String claims = Base64.encodeToString("{\"sub\":\"me\"}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // This is written before PageHost.start, so the start finds the stored account and its id
        // token.
        app.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("googleSignInAccount", "{\"id\":\"g1\",\"idToken\":\"e30." + claims + ".sig\",\"email\":\"a@b.c\"}").commit();
        // The last provider google.com and fbuid me are read at the start; fbuid matches the fbUid
        // that callPush puts in each push.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("android_last_login_provider_name", "google.com").putString("fbuid", "me").commit();
        PageHost host = PageHost.start();
        // Signs FirebaseAuth in with the same id token, so the auth instance has a user when the
        // handshake runs.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("e30." + claims + ".sig", null));
        host.call("runFirstScript", "\"cb0\"");
        // The start's delayed steps (the splash's 2 s) have passed before a call comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drops the start's scripts so that callers see only what they cause.
        PageHost.take();
        return host;
    }

    /** A "call" push from s9 (token T9, call f9); returns the scripts it brought. */
    private static List<String> callPush(PageHost host, String photo) {
        // These are the push's data fields: recipient fbUid, sender, call id in finderId, the
        // sender's push token, display fields and the photo URL, which may be null.
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("fbUid", "me").putExtra("type", "call")
                .putExtra("sender", "s9").putExtra("finderId", "f9").putExtra("token", "T9").putExtra("name", "Ann")
                .putExtra("country", "kr").putExtra("price", "10").putExtra("photoURL", photo);
        // handleIntent runs the service's message handling as a real push would; the activity
        // intent it starts is then delivered to the running activity as a new intent.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(push);
        host.controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Runs the posted work so that the screen is shown before the scripts are taken.
        PageHost.idle();
        return PageHost.take();
    }

    /** Lets the screen's delayed view switches run, as time passes on a device. */
    private static List<String> later() {
        // One second on the main looper lets the posted view switches run; the scripts they cause
        // are returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return PageHost.take();
    }

    @Test
    public void callPushShowsTheCallScreenAndAnswerDeclineBlockAndThePageEndIt() throws Exception {
        // Each request is logged as path, Authorization header and body; the list is copy-on-write
        // because server threads add to it while the test thread reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The token service hands a new token each time; the push API refuses the first send (an expired token).
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            sent.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the first /send gets 401: the count is 1 exactly when the request just logged
            // is the first send.
            boolean refused = path.equals("/send") && sent.stream().filter(s -> s.startsWith("/send")).count() == 1;
            // A token reply is numbered by the log size at that moment; for example, if the
            // refresh is the 5th request it answers at5, and the resend logged 6th carries Bearer
            // at5. ISO-8859-1 keeps each reply char as one byte.
            byte[] reply = (path.equals("/token") ? "{\"access_token\":\"at" + sent.size() + "\",\"expiry_date\":\"9999999999999\"}"
                    : path.equals("/photo.png") ? "\u0089PNG" : "{\"name\":\"m1\"}").getBytes(StandardCharsets.ISO_8859_1);
            // The length sent with the headers is the byte length of the reply written next.
            exchange.sendResponseHeaders(refused ? 401 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The token and push endpoints are taken from these properties and point at this server;
        // the finally block clears them so later tests see neither.
        System.setProperty("bermuda.token.url", base + "/token");
        System.setProperty("bermuda.fcm.url", base + "/send");
        try {
            PageHost host = started();
            // The fragment is fetched before the push so that its views can be checked once it is
            // shown.
            CallFragment call = host.activity.callFragment;
            List<String> shown = callPush(host, base + "/photo.png");
            assertTrue(shown.toString(), shown.contains("AndroidHandler.OnCallShow(true)"));
            assertEquals(View.VISIBLE, call.getView().getVisibility());
            assertEquals("Ann", call.nameView.getText().toString());
            assertEquals("South Korea", call.locationView.getText().toString());
            assertEquals("10", call.primeCostValueView.getText().toString());
            // The photo is fetched from the server off the main thread; polling up to 50 times at
            // 50 ms, about 2.5 s, with the looper idled each time, waits for the rounded drawable.
            for (int i = 0; i < 50 && !(call.profileImage.getDrawable() instanceof RoundedBitmapDrawable); i++) {
                Thread.sleep(50);
                PageHost.idle();
            }
            assertTrue(call.profileImage.getDrawable() instanceof RoundedBitmapDrawable);

            // Answering tells the page the caller and the call id, then hides the screen; both
            // scripts come once later() runs the delayed switch.
            call.answerButtonView.performClick();
            assertEquals(List.of("AndroidHandler.OnCallReceive(\"s9\", \"f9\")", "AndroidHandler.OnCallShow(false)"), later());

            // Decline: the caller (its push token) gets a dismiss of this call from me; a refused send is sent
            // again with a new access token.
            callPush(host, null);
            call.declineButtonView.performClick();
            // Runs the decline's delayed switch before waiting for its sends.
            later();
            // Waits up to 100 × 50 ms for two sends: the refused one and the resend after a new
            // token.
            for (int i = 0; i < 100 && sent.stream().filter(s -> s.startsWith("/send")).count() < 2; i++) {
                Thread.sleep(50);
                PageHost.idle();
            }
            // The last two log entries must be the token request and then the resent dismiss.
            String dismiss = sent.get(sent.size() - 1);
            String newToken = sent.get(sent.size() - 2);
            assertTrue(newToken, newToken.startsWith("/token "));
            // With n entries, the token request was logged when the size was n-1, so it answered
            // at(n-1); the resend must carry exactly that fresh token.
            assertTrue(dismiss, dismiss.startsWith("/send Bearer at" + (sent.size() - 1) + " "));
            // The body is JSON starting at its first brace; message holds the target token and the
            // data.
            JSONObject message = new JSONObject(dismiss.substring(dismiss.indexOf('{'))).getJSONObject("message");
            assertEquals("T9", message.getString("token"));
            // The data names the caller in fbUid and me as sender, and keeps the call id f9.
            assertEquals("{\"type\":\"dismiss\",\"fbUid\":\"s9\",\"sender\":\"me\",\"finderId\":\"f9\"}", message.getJSONObject("data").toString());

            // Block: asked, then the page hears of the block and the caller gets the dismiss.
            callPush(host, null);
            call.blockButtonView.performClick();
            // Block first asks in a dialog; the positive button confirms.
            call.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(later().contains("AndroidHandler.OnCallBlock('s9')"));

            // The page ends the call: dismissCallFromRoom sends the dismiss, acceptCallFromRoom only closes the screen.
            callPush(host, null);
            host.call("dismissCallFromRoom", "");
            later();
            callPush(host, null);
            host.call("acceptCallFromRoom", "\"s9\", \"r1\"");
            assertEquals(List.of("AndroidHandler.OnCallShow(false)"), later());
            // The call container is left invisible rather than gone.
            assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.fragment_call).getVisibility());
            // Sends run off the main thread, so this wait lets a late one arrive before counting.
            // The refused decline, its resend, the block's dismiss and the page's dismiss make 4,
            // so accept sent none.
            Thread.sleep(500);
            assertEquals(4, sent.stream().filter(s -> s.startsWith("/send")).count());
        } finally {
            System.clearProperty("bermuda.token.url");
            System.clearProperty("bermuda.fcm.url");
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
            // The pending call is process state; the next test plays a new process.
            SharedStateHolder.instance.setCancelled(false);
        }
    }

    @Test
    public void callAudioFollowsTheRoomTheVolumeAndTheMicrophone() throws Exception {
        // Camera and microphone are granted before the page starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The voice-call volume is set to 5 before the start; showCallVolumeControl below must
        // leave it at 5.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
        PageHost host = started();
        // Entering the room reports the mute state and switches audio to communication mode; its
        // work is asynchronous, hence the sleep and idle before the checks.
        host.call("setRoomStatus", "true");
        Thread.sleep(300);
        PageHost.idle();
        assertEquals(List.of("AndroidHandler.OnMuteChange(false)"), PageHost.take());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        host.call("showCallVolumeControl", "");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        host.call("setSoundFilter", "\"googNoiseSuppression\", true");
        host.call("setTalkRecognizer", "true, 0.5, 2, 4");
        // getMuteForced answers as the call's return value, not through a callback script.
        assertEquals(false, host.call("getMuteForced", ""));
        host.call("setMuteForced", "true");
        RtcCallSession session = host.activity.rtcEngine;
        // An empty task, submitted and awaited on the session's executor, is used as a barrier so
        // that the filter and mute changes are applied before the constraints are read.
        RtcCallSession.executor.submit(() -> { }).get();
        assertTrue(session.audioConstraints.mandatory.toString().contains("googNoiseSuppression: true"));

        // The microphone's samples, one at a time: the talk starts once the start window (2) averages
        // loud and ends once the end window (4) averages quiet.
        byte[] loud = new byte[320];
        // Each 16-bit little-endian sample gets high byte 64, that is 64 × 256 = 16384, a loud
        // level; the low bytes stay 0.
        for (int i = 1; i < loud.length; i += 2) {
            loud[i] = 64;
        }
        CallListener mic = new CallListener(session);
        List<String> heard = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Chunks 2 and 3 are loud and the rest are silent; the first argument, 2, is the PCM
            // 16-bit encoding, with 1 channel at 48000 Hz.
            mic.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(2, 1, 48000, i == 2 || i == 3 ? loud : new byte[320]));
            RtcCallSession.executor.submit(() -> { }).get();
            PageHost.idle();
            for (String script : PageHost.take()) {
                heard.add(i + " " + script);
            }
        }
        // Talk starts at chunk 3, the first one where both of the last 2 chunks are loud. It ends
        // at chunk 6, when the last 4 (chunks 3 to 6) hold only one loud chunk, while at chunk 5
        // they still held two.
        assertEquals(List.of("3 AndroidHandler.OnTalkDetected(true)", "6 AndroidHandler.OnTalkDetected(false)"), heard);

        // Near-silence just below zero (every sample -1, bytes 0xFF 0xFF) is quiet, not talk.
        byte[] hum = new byte[320];
        java.util.Arrays.fill(hum, (byte) -1);
        for (int i = 0; i < 4; i++) {
            mic.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(2, 1, 48000, hum));
            RtcCallSession.executor.submit(() -> { }).get();
            PageHost.idle();
            // Each hum chunk must bring no script, so talk stays off.
            assertEquals(List.of(), PageHost.take());
        }

        // Stopping the activity gives the audio back (this device has no Bluetooth SCO off call, so no poller ran).
        java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        // Standard error is captured during teardown so that a printed HeadsetReceiver.stop error
        // would be seen.
        System.setErr(new java.io.PrintStream(errors, true));
        try {
            // pause then stop runs the activity's teardown of call audio.
            host.controller.pause().stop();
            Thread.sleep(300);
            PageHost.idle();
        } finally {
            System.setErr(stderr);
        }
        assertFalse(errors.toString(), errors.toString().contains("HeadsetReceiver.stop"));
        VolumeObserver observer = host.activity.serviceManager;
        // After stopping, the volume observer is not muted and the audio mode is back to normal.
        assertFalse(observer.muted);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
