/*
 * Checks AnalyticsHandle in two states: with no client, isAvailable is false and logEvent returns
 * without failing; with the FirebaseAnalytics client set, only an event with a name is logged, and
 * toBundle keeps numbers and strings with their types, turns booleans into strings and drops
 * nulls.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The analytics handle passes events to the analytics client and drops them without one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class AnalyticsHandleTest {

    @Test
    public void logsEventsThroughTheClientAndDropsThemWithoutOne() throws Exception {
        AnalyticsHandle none = new AnalyticsHandle(19);
        assertFalse(none.isAvailable());
        none.logEvent(null, "app_init");

        FirebaseAnalytics client = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The count is taken first, so the check below holds whatever the shared client has
        // already logged.
        int before = client.getLoggedEvents().size();
        AnalyticsHandle handle = new AnalyticsHandle(19);
        handle.firebaseAnalytics = client;
        assertTrue(handle.isAvailable());

        Bundle params = AnalyticsHandle.toBundle(new JSONObject("{\"n\":5,\"d\":1.5,\"s\":\"x\",\"b\":true,\"z\":null}"));
        handle.logEvent(params, "purchase_start");
        // This call adds no event, which is why the count below rises by one only.
        handle.logEvent(params, null);

        List<FirebaseAnalytics.LoggedEvent> events = client.getLoggedEvents();
        assertEquals(before + 1, events.size());
        FirebaseAnalytics.LoggedEvent event = events.get(events.size() - 1);
        assertEquals("purchase_start", event.name);
        // The JSON integer 5 arrives as a long.
        assertEquals(5L, event.params.getLong("n"));
        assertEquals(1.5, event.params.getDouble("d"), 0.0);
        assertEquals("x", event.params.getString("s"));
        assertEquals("true", event.params.getString("b"));
        assertFalse(event.params.containsKey("z"));
        // Bundle.getString gives null for a key it does not hold.
        assertNull(event.params.getString("missing"));
    }
}
