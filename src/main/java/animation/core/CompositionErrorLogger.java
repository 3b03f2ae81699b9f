/*
 * Decides how a composition loading failure is handled: network-type exceptions only log a
 * message, while any other Throwable is rethrown wrapped in IllegalStateException.
 */
package animation.core;

import android.graphics.Matrix;

import com.airbnb.lottie.LottieAnimationView;

import animation.core.y_2;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public final class CompositionErrorLogger implements y_2 {
    @Override
    public final void onResult(Object obj) {
        Throwable error = (Throwable) obj;
        CompositionErrorLogger defaultListener = LottieAnimationView.A;
        Matrix matrix = t3.j_2.a;
        // Network failures are only logged; anything else is a parse error.
        if (error instanceof SocketException
                || error instanceof ClosedChannelException
                || error instanceof InterruptedIOException
                || error instanceof ProtocolException
                || error instanceof SSLException
                || error instanceof UnknownHostException
                || error instanceof UnknownServiceException) {
            t3.d_2.c("Unable to load composition.");
            return;
        }
        // For example, a NullPointerException raised while parsing reaches this line and becomes
        // an IllegalStateException with it as the cause, thrown on the caller's thread.
        throw new IllegalStateException("Unable to parse composition", error);
    }
}
