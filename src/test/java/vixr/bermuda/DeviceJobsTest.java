/*
 * Checks device and app jobs of the page bridge through PageHost and Robolectric shadows, each
 * test starting the page with the runFirstScript handshake. Answers come back as scripts that
 * PageHost records. awaitScripts idles until work from the app's pool produces them, and answer
 * replays a permission result as the system dialog returns it. HostGeocoder makes every Geocoder
 * lookup return the addresses the test sets, so location reports follow them.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import app.listeners.PrefsStore;

/**
 * Device and app jobs of the page that need no outside service, each from the start:
 * handshake, boot info, device info, window bars and flags, exit, preferences, app storage,
 * consent, permissions, location, links and the retired entry points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class DeviceJobsTest {

    @Test
    public void handshakeBootAndDeviceInfo() throws Exception {
        PageHost host = PageHost.start();
        // A call block queued before the page was ready is applied only for the signed-in owner.
        host.call("putStringSharedPreference", "\"fbuid\", \"u1\"");
        host.call("putStringSharedPreference", "\"pendingCallBlock\", \"u1|u9\"");
        host.call("runFirstScript", "\"cb0\"");
        List<String> first = PageHost.take();
        // The handshake callback must be the last script of the start.
        assertTrue(first.toString(), first.get(first.size() - 1).equals("AndroidHandler.callback(\"cb0\", true)"));
        assertTrue(first.toString(), first.stream().anyMatch(s -> s.startsWith("AndroidHandler.OnCallBlock") && s.contains("u9")));

        // The boot figures are given once: the first call gets them, every later one -1 / null.
        host.call("getBootInfo", "\"b1\"");
        String b1 = PageHost.take().get(0);
        // The Base64 payload sits between the first ", \"" and the last "\", "; adding 3 skips the
        // opening three characters.
        String encoded = b1.substring(b1.indexOf(", \"") + 3, b1.lastIndexOf("\", "));
        JSONObject boot = new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8"));
        assertTrue(boot.getLong("bootTimeMs") > 0);
        assertTrue(boot.toString(), boot.getLong("remoteConfigMs") > 0);
        // The runtime here is SDK 35, Android 15, as the system info below also shows.
        assertEquals("15", boot.getString("osVersion"));
        host.call("getBootTimeMs", "\"b2\"");
        // getBootTimeMs after getBootInfo gets -1, because the figures were already given.
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"b2\", -1)"), PageHost.take());

        host.call("getVersion", "\"v\"");
        host.call("getLocale", "\"l\"");
        host.call("getSystemInfo", "\"s\"");
        host.call("requestDarkModeUpdated", "");
        host.call("loadInterstitialAd", "");
        host.call("isInterstitialAdReady", "");
        // Version 1.0 and locale en; system info comes as a JSON string marked true; dark mode is
        // off; with no ad loaded, the interstitial fails and is not ready.
        assertEquals(Arrays.asList("AndroidHandler.callback(\"v\", \"1.0\", false)",
                "AndroidHandler.callback(\"l\", \"en\", false)",
                "AndroidHandler.callback(\"s\", \"{\\\"type\\\":\\\"android\\\",\\\"sdk\\\":35,\\\"release\\\":\\\"15\\\","
                        + "\\\"manufacturer\\\":\\\"robolectric\\\",\\\"brand\\\":\\\"robolectric\\\",\\\"model\\\":\\\"robolectric\\\"}\", true)",
                "AndroidHandler.OnUpdatedDarkMode(false)", "AndroidHandler.OnInterstitialAdFailedToLoad()",
                "AndroidHandler.OnInterstitialAdReadyState(false)"), PageHost.take());
        // The last exit is reported only when it was an ANR.
        host.call("getAnrExitInfo", "\"a1\"");
        // With no recorded exit the answer is null.
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"a1\", null, false)"), awaitScripts());
        ActivityManager manager = (ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Records an ANR exit for this package in the activity manager's shadow, so the next query
        // reports its time.
        shadowOf(manager).addApplicationExitInfo(host.activity.getPackageName(), 1, ApplicationExitInfo.REASON_ANR, 0);
        host.call("getAnrExitInfo", "\"a2\"");
        assertTrue(awaitScripts().get(0).startsWith("AndroidHandler.callback(\"a2\", \"time: "));
        host.call("getDisplayInfo", "\"d\"");
        // Display info is answered after idling: a status bar of 24, and no notch or navigation
        // bar on this device.
        PageHost.idle();
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"d\", \"{\\\"notch_height\\\":0,"
                + "\\\"status_bar_height\\\":24,\\\"navigation_bar_height\\\":0}\", true)"), PageHost.take());
    }

    @Test
    public void windowPreferencesAndExit() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        host.call("setStatusBarColor", "\"336699\"");
        // Six hex digits are taken as an opaque RGB colour, so 336699 becomes 0xFF336699.
        assertEquals(0xFF336699, host.activity.getWindow().getStatusBarColor());
        host.call("setStatusBarColor", "\"#000000\"");
        // A value with a leading # leaves the colour as it was.
        assertEquals(0xFF336699, host.activity.getWindow().getStatusBarColor());
        host.call("setOrientationPortrait", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());

        // The room forbids screenshots unless the page chose a capture mode.
        host.call("setRoomStatus", "true");
        // Entering the room sets FLAG_SECURE.
        assertNotEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        host.call("enableCapture", "true");
        host.call("setRoomStatus", "true");
        // After enableCapture(true), entering the room again leaves FLAG_SECURE off.
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        PageHost.take();

        host.call("putStringSharedPreference", "\"k\", \"v\"");
        host.call("getStringSharedPreference", "\"p1\", \"k\", \"d\"");
        host.call("removeSharedPreference", "\"k\"");
        host.call("getStringSharedPreference", "\"p2\", \"k\", \"d\"");
        host.call("setDebugURL", "\"http://x\"");
        host.call("getStringSharedPreference", "\"p3\", \"DEBUG_URL\", \"\"");
        host.call("setDebugURL", "\"https://y\"");
        host.call("getStringSharedPreference", "\"p4\", \"DEBUG_URL\", \"\"");
        // An http debug URL is not kept, so DEBUG_URL reads default; an https one is kept and
        // comes back with its slashes escaped as JSON.
        assertEquals(Arrays.asList("AndroidHandler.callback(\"p1\", \"v\", true)", "AndroidHandler.callback(\"p2\", \"d\", true)",
                "AndroidHandler.callback(\"p3\", \"default\", true)", "AndroidHandler.callback(\"p4\", \"https:\\/\\/y\", true)"),
                PageHost.take());

        // The exit hint shows once until its reset runs.
        host.call("checkExit", "");
        host.call("checkExit", "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Press back again to exit."));
    }

    @Test
    public void appStorage() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        host.call("setItemAppStorage", "\"a\", \"old\"");
        // Setting a again overwrites old with hello.
        host.call("setItemAppStorage", "\"a\", \"hello\"");
        // removeRoomItemsAppStorage("9", "7") below removes this key, so the final listing is
        // empty once a is also removed.
        host.call("setItemAppStorage", "\"bmd_1_2_7_9_x\", \"r\"");
        host.call("listItemAppStorage", "\"ls1\"");
        // getItemAppStorage answers through OnAppStorageRead with its request number: 1 gets
        // hello, while 2 (missing key) and 3 (after removal) get null.
        host.call("getItemAppStorage", "\"a\", 1");
        host.call("getItemAppStorage", "\"zz\", 2");
        host.call("removeRoomItemsAppStorage", "\"9\", \"7\"");
        host.call("removeItemAppStorage", "\"a\"");
        host.call("getItemAppStorage", "\"a\", 3");
        host.call("listItemAppStorage", "\"ls2\"");
        List<String> scripts = PageHost.take();
        // ls1 lists both keys inside the escaped string; the empty listing ls2 answers an empty
        // string.
        assertTrue(scripts.get(0), scripts.get(0).startsWith("AndroidHandler.callback(\"ls1\", \"[")
                && scripts.get(0).contains("\\\"a\\\"") && scripts.get(0).contains("bmd_1_2_7_9_x"));
        assertEquals(Arrays.asList("AndroidHandler.OnAppStorageRead(1, \"hello\")", "AndroidHandler.OnAppStorageRead(2, null)",
                "AndroidHandler.OnAppStorageRead(3, null)", "AndroidHandler.callback(\"ls2\", \"\", true)"),
                scripts.subList(1, scripts.size()));
    }

    /** The device's geocoder: every Geocoder of the app finds the addresses the test sets. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static so that the answer can change after the activity has made its Geocoder; it starts
         * empty.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the count.
            return addresses;
        }
    }

    @Test
    @Config(shadows = {PageHost.RecordingWebView.class, HostGeocoder.class})
    public void permissionsLocationConsentAndLinks() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        host.call("requestLocationUpdate", "");
        // With no fix, the update answers null; it is awaited because it runs on the pool.
        assertEquals(Collections.singletonList("AndroidHandler.locationChanged(null)"), awaitScripts());

        // The page asks for location; the user allows it in the system dialog.
        host.call("requestLocationPermission", "");
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
        // Both are granted, and the result goes back to the activity as the dialog's answer.
        answer(host, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        PageHost.idle();
        assertEquals(Collections.singletonList("AndroidHandler.OnPermissionChanged('location', true)"), PageHost.take());

        // Camera and microphone are asked in one request; each is reported.
        host.call("askMandatoryPermission", "");
        String[] av = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertEquals(Arrays.asList(av), Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
        // Camera is granted and microphone denied; the page gets one report for each, named camera
        // and mic.
        answer(host, av, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        PageHost.idle();
        assertEquals(Arrays.asList("AndroidHandler.OnPermissionChanged('camera', true)", "AndroidHandler.OnPermissionChanged('mic', false)"),
                PageHost.take());

        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode("KR");
        address.setAdminArea("Seoul");
        HostGeocoder.addresses = Collections.singletonList(address);
        LocationManager locations = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        // GPS is enabled with a last known fix; the geocoder's country code and admin area become
        // countryCode and cityName.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        host.call("requestLocationUpdate", "");
        assertEquals(Collections.singletonList("AndroidHandler.locationChanged('{\"countryCode\":\"KR\",\"cityName\":\"Seoul\"}')"),
                awaitScripts());
        // A region name with an apostrophe is escaped inside the single-quoted script argument.
        address.setCountryCode("NZ");
        address.setAdminArea("Hawke's Bay");
        host.call("requestLocationUpdate", "");
        assertEquals(Collections.singletonList("AndroidHandler.locationChanged('{\"countryCode\":\"NZ\",\"cityName\":\"Hawke\\'s Bay\"}')"),
                awaitScripts());

        host.call("setConsent", "\"{\\\"analytics_storage\\\":\\\"granted\\\"}\"");
        // The consent map prints the Firebase consent type and status names.
        assertEquals("{ANALYTICS_STORAGE=GRANTED}", FirebaseAnalytics.getInstance(host.activity).getConsent().toString());
        // AGREEMENT_TERMS set to 1 in the app's preferences makes isAcceptedMarketing answer true.
        PrefsStore.getPreferences(host.activity).edit().putInt("AGREEMENT_TERMS", 1).commit();
        host.call("isAcceptedMarketing", "\"m\"");
        assertEquals(Collections.singletonList("AndroidHandler.callback(\"m\", true)"), PageHost.take());

        host.call("openURL", "\"https://example.com/a\"");
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // goToPermissionSetting opens this app's settings by package URI and finishes the
        // activity.
        host.call("goToPermissionSetting", "");
        assertEquals("package:" + host.activity.getPackageName(), shadowOf(host.activity).getNextStartedActivity().getDataString());
        assertTrue(host.activity.isFinishing());
    }

    /** The scripts of work that the app's pool runs, once they come (up to 5 s). */
    private static List<String> awaitScripts() {
        // Idles up to 50 times, stopping at the first recorded script.
        for (int i = 0; i < 50 && PageHost.scripts.isEmpty(); i++) {
            PageHost.idle();
        }
        return PageHost.take();
    }

    /** The user answers the system's permission dialog, which returns to the activity as Android does. */
    private static void answer(PageHost host, String[] permissions, int... results) {
        // Granted permissions are set on the application shadow before the result arrives, so
        // checks made while handling it see them.
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(host.activity.getApplication()).grantPermissions(permissions[i]);
            }
        }
        // The permission request was started for a result; the reply carries names and results
        // under the platform's extra keys.
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        PageHost.idle();
    }
}
