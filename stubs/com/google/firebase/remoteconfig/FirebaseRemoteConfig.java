// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config),
// whose backend can't be had here. It keeps the settings and the in-app defaults set through
// it and answers getValue from those defaults; a key with no default has the static value.
// Nothing is ever fetched, so fetchAndActivate completes with false (no new values activated).
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    /** Like the SDK's, it belongs to the default FirebaseApp, so that app must be initialized. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                settings = configSettings;
            }
            return null;
        });
    }

    /** Values are kept as their text, as the service stores them. */
    public Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                defaults.clear();
                for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
                    Object value = entry.getValue();
                    defaults.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
                }
            }
            return null;
        });
    }

    public Task<FirebaseRemoteConfigInfo> ensureInitialized() {
        return Tasks.call(executor, this::getInfo);
    }

    /** There is no backend to fetch from, so no new values are ever activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> Boolean.FALSE);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = defaults.get(key);
        if (value != null) {
            return new FirebaseRemoteConfigValue(value, VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }
}
