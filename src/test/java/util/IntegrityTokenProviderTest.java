/*
 * Checks that IntegrityTokenProvider keeps at most one preparation under way. A request made while
 * one is pending keeps the same task, and a refused preparation leaves neither a token nor a
 * pending task, so the next request starts a new one.
 */
package util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.base.BaseApplication;

/** The page's getIntegrityToken keeps one provider preparation per process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class IntegrityTokenProviderTest {

    @Test
    public void aRefusedPreparationIsForgottenSoTheNextRequestTriesAgain() {
        Context context = RuntimeEnvironment.getApplication();
        IntegrityTokenProvider provider = new IntegrityTokenProvider();
        Task first;
        // pendingTask and token are read under the provider's own monitor, the lock taken around
        // every look at them here.
        synchronized (provider) {
            provider.request(context);
            first = provider.pendingTask;
            // A second request while one is under way starts nothing new.
            provider.request(context);
            assertSame(first, provider.pendingTask);
        }
        assertNotNull(first);
        // Running the main looper lets the preparation finish; here it is refused, which must
        // clear pendingTask without setting a token.
        ShadowLooper.idleMainLooper();
        synchronized (provider) {
            assertNull(provider.token);
            assertNull(provider.pendingTask);
            // With the refused task forgotten, a new request must start a fresh preparation.
            provider.request(context);
            assertNotNull(provider.pendingTask);
        }
    }
}
