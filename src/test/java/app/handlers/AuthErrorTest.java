/*
 * Checks that SharedPools.pool hands sign-in results to an AuthError handler on the main looper.
 * An ErrorResult reaches onError, and a login reaches onPair. Each callback appends a line to a
 * shared list, so the list gives both the order and the thread the callbacks ran on.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.base.BaseApplication;
import app.errors.ErrorResult;
import app.listeners.SharedPools;

/** The error path of the sign-in providers: deliverError(handler, new ErrorResult(26)). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthErrorTest {

    @Test
    public void failedSignInReachesTheHandlerAsOnErrorOnTheMainThread() {
        List<String> calls = new ArrayList<>();
        AuthError handler = new AuthError() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onPair(String first, String second) {
                calls.add("pair " + first + " " + second);
            }

            @Override
            public void onValue(Object value) {
                calls.add("value " + value);
            }

            @Override
            public void onError() {
                // Records whether the callback ran on the main looper, which tells whether the
                // pool posted it there.
                calls.add("error main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // Kind 26 is the sign-in failure, and its message carries "sign-in failed".
        ErrorResult error = new ErrorResult(26);
        assertEquals(26, error.kind);
        assertTrue(error.getMessage(), error.getMessage().contains("sign-in failed"));

        SharedPools.pool.deliverError(handler, error);
        // Runs the work posted to the main looper, so the handler has been called before the list
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("error main=true"), calls);

        SharedPools.pool.deliverLogin(handler, "email_link.com", "{}");
        ShadowLooper.idleMainLooper();
        // Index 1 because the error entry is at index 0. The login comes in as onPair with the
        // provider string first and the JSON second.
        assertEquals("pair email_link.com {}", calls.get(1));
    }
}
