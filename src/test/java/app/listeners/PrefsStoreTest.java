/*
 * Covers the shared PrefsStore in PrefsHolder.Preferences: it stores and removes strings, stores
 * longs, and reads back through its own getters or the SharedPreferences from
 * getPreferences(null). A final boolean flag makes empty strings count as absent. The
 * overlay-permission dismiss listener is also shown to record its choice there.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.base.BaseApplication;
import app.bridge2.OverlayPermissionDismissListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrefsStoreTest {

    @Test
    public void keepsAndReturnsValues() {
        PrefsStore store = PrefsHolder.Preferences;
        store.putString("fbuid", "user-1");
        // putLong takes the value first and the key second.
        store.putLong(42L, "android_firebase_expiry_date");
        assertTrue(store.flush());

        assertEquals("user-1", store.getString(null, "fbuid", "", false));
        // The long is read straight from the backing SharedPreferences, showing it is stored under
        // that key.
        assertEquals(42L, PrefsStore.getPreferences(null).getLong("android_firebase_expiry_date", 0L));

        store.remove("fbuid");
        // After remove, the getter falls back to the given default.
        assertEquals("none", store.getString(null, "fbuid", "none", false));
    }

    @Test
    public void flagTreatsEmptyAsNoValue() {
        PrefsStore store = PrefsHolder.Preferences;
        store.putString("webview_fallback_prod_url", "");
        assertEquals("", store.getString(null, "webview_fallback_prod_url", "https://chat.example", false));
        // With the flag false an empty stored string is returned as is. With it true, the default
        // is returned instead.
        assertEquals("https://chat.example", store.getString(null, "webview_fallback_prod_url", "https://chat.example", true));

        // With the flag true, writing an empty string removes the key rather than storing "".
        store.putString(null, "android_firebase_access_token", "", true);
        assertFalse(PrefsStore.getPreferences(null).contains("android_firebase_access_token"));
    }

    @Test
    public void overlayDismissIsRemembered() {
        // Called with a null dialog and button 0; the click alone sets
        // overlay_permission_user_selected to true.
        new OverlayPermissionDismissListener().onClick(null, 0);

        assertTrue(PrefsStore.getPreferences(null).getBoolean("overlay_permission_user_selected", false));
    }
}
