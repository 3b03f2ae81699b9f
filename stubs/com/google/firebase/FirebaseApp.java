// Stand-in for com.google.firebase.FirebaseApp (Firebase core), which needs the Firebase
// backend and Google Play services that can't be had here. It keeps the named apps of this
// process and their application context, which is all the project's code asks of it.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Object LOCK = new Object();
    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();

    private final String name;
    private final Context applicationContext;

    private FirebaseApp(String name, Context applicationContext) {
        this.name = name;
        this.applicationContext = applicationContext;
    }

    /** Creates the default app on the first call; later calls return the same app. */
    public static FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            FirebaseApp existing = APPS.get(DEFAULT_APP_NAME);
            if (existing != null) {
                return existing;
            }
            FirebaseApp created = new FirebaseApp(DEFAULT_APP_NAME, app);
            APPS.put(DEFAULT_APP_NAME, created);
            return created;
        }
    }

    /** The default app; throws IllegalStateException when initializeApp has not run yet. */
    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return app;
        }
    }

    /** The app of that name; throws IllegalStateException when there is none. */
    public static FirebaseApp getInstance(String name) {
        synchronized (LOCK) {
            FirebaseApp app = APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. Available app names: " + APPS.keySet());
            }
            return app;
        }
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (LOCK) {
            return new ArrayList<>(APPS.values());
        }
    }

    public String getName() {
        return name;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
