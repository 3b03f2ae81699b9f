package app.base;

import android.app.Application;
import android.content.Context;

/**
 * Base of MyApplication. Keeps the application context from onCreate on, for the shared
 * classes that are called without one (the preferences, the app version).
 */
public class BaseApplication extends Application {
    public static volatile Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
