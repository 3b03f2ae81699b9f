/*
 * Drives the store, analytics, push, review and call services from a started page, one bridge call
 * at a time, and checks the scripts the app sends back. Each test starts a PageHost through
 * started(), which drains the startup answer so that later take() calls return only the test's own
 * answers. Calls answered on other threads, such as the token and FCM requests, are waited for
 * with awaitScripts or with idle loops. Some state outlives a single test: install referrer,
 * billing products, system properties and the pending-call flag. These are set up before a test or
 * reset after it.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.bridge2.SharedStateHolder;
import app.listeners.PrefsHolder;

/** Store, analytics and push services: each job from the start, as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class StoreServicesTest {

    /**
     * Runs once before any test creates the activity, so the referrer is already in place when the
     * app asks for it during creation.
     */
    @BeforeClass
    public static void storeHasReferrer() {
        // The app asks the store for the install referrer while it is created.
        InstallReferrerClient.setStoreReferrer(new ReferrerDetails("utm_source=x"));
    }

    /**
     * Every test goes through this helper, so the startup callback is drained before the test's
     * own calls are made.
     */
    private static PageHost started() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        return host;
    }

    @Test
    public void referrerConfigConsentAnalyticsAndIds() throws Exception {
        // The default has to be set before start so that the config lookups below find "greeting"
        // as "hi".
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("greeting", "hi"));
        PageHost host = started();
        host.call("getInstallReferrer", "\"c1\"");
        host.call("firebaseAnalyticsGetRemoteConfigAsString", "\"c2\", \"greeting\"");
        host.call("firebaseAnalyticsGetRemoteConfigAsLong", "\"c3\", \"greeting\"");
        host.call("isAcceptedMarketing", "\"c4\"");
        host.call("getSessionId", "\"c5\"");
        // Answers come back in call order. Asking for "greeting" as a long gets 0, since "hi" is
        // not a number. No session id gives null.
        assertEquals(List.of("AndroidHandler.callback(\"c1\", \"utm_source=x\", false)",
                "AndroidHandler.callback(\"c2\", \"hi\", true)", "AndroidHandler.callback(\"c3\", 0)",
                "AndroidHandler.callback(\"c4\", false)", "AndroidHandler.callback(\"c5\", null, false)"), PageHost.take());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(host.activity);
        // The unknown "typo" key does not stop analytics_storage from being applied. The second
        // call, with only the known key, leaves the same denied status.
        host.call("setConsent", "'{\"analytics_storage\":\"denied\",\"typo\":\"granted\"}'");
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.getConsent().get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
        host.call("setConsent", "'{\"analytics_storage\":\"denied\"}'");
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.getConsent().get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
        host.call("firebaseAnalyticsSendEvent", "\"shop_open\", '{\"n\":1}'");
        host.call("firebaseAnalyticsSetUserProperty", "\"tier\", \"gold\"");
        // The event and user property reach analytics; the most recent logged event is the one
        // checked.
        assertEquals("shop_open", analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1).name);
        assertEquals("gold", analytics.getUserProperties().get("tier"));
        host.call("adjustTrackEvent", "\"ev1\"");
        assertEquals("ev1", Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1).getEventToken());

        // The unique id is the install's advertising id: the same on every call.
        host.call("getUniqueId", "\"u\"");
        // Both answers come asynchronously, so the loop below runs up to 50 idle rounds until two
        // scripts have arrived.
        host.call("getUniqueId", "\"u\"");
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < 50 && ids.size() < 2; i++) {
            PageHost.idle();
            ids.addAll(PageHost.take());
        }
        assertFalse(ids.toString(), ids.get(0).contains("null"));
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void coinPurchaseEndsUnpaidAndUnknownProductIsE002() throws Exception {
        // Clears products and the paid flag left by other tests; the reset at the end does the
        // same for the tests that follow.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.putProduct("{\"productId\":\"ccoin_100\",\"type\":\"inapp\",\"title\":\"100 coins\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$1.00\",\"priceAmountMicros\":1000000,\"priceCurrencyCode\":\"USD\"}}");
        PageHost host = started();
        host.call("getProductInfo", "\"p1\"");
        String info = PageHost.take().get(0);
        assertTrue(info, info.startsWith("AndroidHandler.callback(\"p1\", ") && info.contains("ccoin_100") && info.contains("$1.00"));

        // The known product unpaid ends with E003, an empty message and 1. The unknown product
        // ends with E002, its message and 0, and both come in call order.
        host.call("buyCoin", "\"ccoin_100\", \"b1\"");
        host.call("buyCoin", "\"ccoin_999\", \"b2\"");
        assertEquals(List.of("AndroidHandler.OnBillingErrorWithResponse('', 'E003', 1)",
                "AndroidHandler.OnBillingErrorWithResponse('The purchase could not be completed. (E002)', 'E002', 0)"), PageHost.take());

        // Once the store reports payment, the same product completes with its purchase JSON under
        // the inapp type.
        PlayStoreStandIn.setPaid(true);
        host.call("buyCoin", "\"ccoin_100\", \"b3\"");
        String paid = PageHost.take().get(0);
        assertTrue(paid, paid.startsWith("AndroidHandler.OnBillingCompleteAndroid('inapp', '{") && paid.contains("\"productId\":\"ccoin_100\""));
        PlayStoreStandIn.reset();
    }

    @Test
    public void pushTokenSendAndNotificationPreferences() throws Exception {
        // Synchronized because the server handler adds entries on its own threads while the test
        // thread reads them.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            sent.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            // Requests to /token get an access token with an expiry; every other path gets a
            // message name.
            byte[] reply = (exchange.getRequestURI().getPath().equals("/token")
                    ? "{\"access_token\":\"at1\",\"expiry_date\":\"9999999999999\"}" : "{\"name\":\"m1\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These properties point the app's token and send endpoints at this server. They are
        // cleared in the finally block so they do not carry over into later tests in the same JVM.
        System.setProperty("bermuda.token.url", base + "/token");
        System.setProperty("bermuda.fcm.url", base + "/send");
        try {
            PageHost host = started();
            // Builds a three-part token whose middle segment carries the claims, then signs in
            // with it as a Google credential before the token request.
            String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("e30." + claims + ".sig", null));
            PageHost.idle();
            host.call("getFCMAccessToken", "\"f1\"");
            // The token answer comes after an HTTP round trip on another thread, hence the
            // polling.
            awaitScripts(1);
            assertEquals(List.of("AndroidHandler.callback(\"f1\", \"at1\", false)"), PageHost.take());

            // The first send has no "to" and produces no callback, so waiting for one script
            // yields only the s2 answer.
            host.call("sendFCM", "'{\"data\":{\"title\":\"Hi\"}}', \"s1\"");
            host.call("sendFCM", "'{\"to\":\"T1\",\"data\":{\"title\":\"Hi\",\"badge\":3}}', \"s2\"");
            awaitScripts(1);
            assertEquals(List.of("AndroidHandler.callback(\"s2\", \"{\\\"name\\\":\\\"m1\\\"}\", true)"), PageHost.take());
            // The last recorded request is the send, authorized with the token fetched from
            // /token.
            String push = sent.get(sent.size() - 1);
            assertTrue(push, push.startsWith("/send Bearer at1 "));
            JSONObject message = new JSONObject(push.substring("/send Bearer at1 ".length())).getJSONObject("message");
            assertEquals("T1", message.getString("token"));
            // The badge given in data ends up in the APNs payload's aps.badge.
            assertEquals(3, message.getJSONObject("apns").getJSONObject("payload").getJSONObject("aps").getInt("badge"));

            // A high-priority push asks APNs for immediate delivery (apns-priority 10).
            host.call("sendFCM", "'{\"to\":\"T1\",\"priority\":\"high\",\"apns\":{\"headers\":{}},\"data\":{\"title\":\"Hi\"}}', \"s3\"");
            awaitScripts(1);
            PageHost.take();
            push = sent.get(sent.size() - 1);
            message = new JSONObject(push.substring("/send Bearer at1 ".length())).getJSONObject("message");
            assertEquals("10", message.getJSONObject("apns").getJSONObject("headers").getString("apns-priority"));

            // Setting "off" is read back as "off" and stored under FEEDALARM as "false". A key
            // that was never set reads "notinited".
            host.call("setNotificationByKey", "\"feed\", \"off\"");
            assertEquals("off", host.call("getNotificationByKey", "\"feed\""));
            assertEquals("false", PrefsHolder.Preferences.getString(null, "FEEDALARM", "", false));
            assertEquals("notinited", host.call("getNotificationByKey", "\"foo\""));
        } finally {
            System.clearProperty("bermuda.token.url");
            System.clearProperty("bermuda.fcm.url");
            server.stop(0);
        }
    }

    @Test
    public void reviewIntegrityAndAgeSignalWithoutAndWithStore() throws Exception {
        // No store package is installed yet, so review answers false, the integrity token is null
        // and the age signal reports PLAY_STORE_NOT_FOUND.
        PageHost host = started();
        host.call("requestReview", "\"r1\"");
        host.call("getIntegrityToken", "\"i1\"");
        host.call("getAgeSignal", "\"a1\"");
        assertEquals(List.of("AndroidHandler.callback(\"r1\", false)", "AndroidHandler.callback(\"i1\", null, false)",
                "AndroidHandler.callback(\"a1\", \"{\\\"error\\\":{\\\"code\\\":-2,\\\"label\\\":\\\"PLAY_STORE_NOT_FOUND\\\",\\\"message\\\":\\\"-2: Age Signals Error(-2)\\\"}}\", true)"),
                PageHost.take());

        // Installing a package named com.android.vending with a version code flips review to true
        // and makes the age signal answer with an UNKNOWN status and null fields.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(84000000);
        shadowOf(host.activity.getPackageManager()).installPackage(store);
        host.call("requestReview", "\"r2\"");
        host.call("getAgeSignal", "\"a2\"");
        assertEquals(List.of("AndroidHandler.callback(\"r2\", true)",
                "AndroidHandler.callback(\"a2\", \"{\\\"userStatus\\\":4,\\\"userStatusLabel\\\":\\\"UNKNOWN\\\",\\\"ageLower\\\":null,"
                        + "\\\"ageUpper\\\":null,\\\"mostRecentApprovalDate\\\":null,\\\"installId\\\":null}\", true)"), PageHost.take());
    }

    @Test
    public void callPushInTheBackgroundPostsTheCallNotificationAndThePageGetsOnCall() throws Exception {
        PageHost host = started();
        // The room status is set before the activity is paused and stopped.
        host.call("setRoomStatus", "true");
        host.controller.pause().stop();
        // The process counts as in the background 700 ms after its last activity stops.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        PageHost.take();
        // The stored uid matches the push's fbUid extra.
        PrefsHolder.Preferences.putString("fbuid", "me");
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("fbUid", "me").putExtra("type", "call")
                .putExtra("sender", "s9").putExtra("finderId", "f9").putExtra("name", "Ann").putExtra("price", "10");
        // handleIntent runs the service's receive path directly on the built push intent.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(push);
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted, and its content intent carries ACTION_ANSWER.
        assertEquals(1, posted.size());
        Intent answer = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_ANSWER, answer.getAction());
        // Delivering that intent and resuming makes the page receive OnCall with name, sender,
        // finderId and price, in that order.
        host.controller.newIntent(answer);
        host.controller.restart().resume();
        PageHost.idle();
        List<String> scripts = PageHost.take();
        assertTrue(scripts.toString(), scripts.contains("AndroidHandler.OnCall('Ann', 's9', 'f9', '10')"));
        // The pending call is process state; the next test plays a new process.
        SharedStateHolder.instance.setCancelled(false);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). Sleeping on the test thread lets background
     * threads finish before the main looper is idled. It returns without failing when the count is
     * not reached and leaves the report to the caller's assertion.
     */
    private static void awaitScripts(int count) throws InterruptedException {
        for (int i = 0; i < 100 && PageHost.scripts.size() < count; i++) {
            Thread.sleep(50);
            PageHost.idle();
        }
    }
}
