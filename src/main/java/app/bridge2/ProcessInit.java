package app.bridge2;

import android.app.Application;

/**
 * Work the app's main process does first, on the main thread, before the pool's start-up tasks:
 * the shared notification settings read their categories and create the channels that
 * MyFirebaseMessagingService posts to, so a push that arrives before any screen (or before the
 * page asks for its notification settings) finds its channel and the dark-mode icon choice.
 */
public final class ProcessInit {

    private ProcessInit() {
    }

    public static void init(Application application) {
        try {
            SharedInstances.helper.initialize(application);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
