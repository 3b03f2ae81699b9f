/*
 * Provides Cipher lookup for CryptoFactory, and takes on several other roles in the same class:
 * fixed fallback crash-report settings, a boot-relative clock, a CommonModule component factory
 * and the "path" attribute key. The settings parser ignores its JSON, so it only ever yields the
 * values from createDefaultSettings.
 */
package app.security;

import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_common.zzss;

import java.security.Provider;

import javax.crypto.Cipher;

import org.json.JSONObject;

import app.attributes.AttributeHandler;
import app.attributes.AttributeValidator;
import app.base.Marker;
import app.common.CommonModule;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.environment.SettingsEnvironment;
import app.extensions.Extension;
import app.mlkit.SharedContext;
import app.registry.ComponentRegistry;
import app.session.SessionSettings;
import app.settings.FeatureFlags;
import app.settings.Settings;
import app.settings.SettingsParser;
import app.time.Clock;

public class DefaultCipherFactory implements ProviderInstanceFactory, SettingsParser, Marker, InstanceCreator, AttributeHandler, AttributeValidator, Clock, Extension {
    /**
     * Expiry is one hour (3,600,000 ms) after the wall-clock time of the call. The other values
     * equal the defaults ModeSwitchingFactory.parseSettings uses for absent keys: 8 custom
     * exception events, report collection on, ANRs and build IDs off, 10.0 uploads per minute,
     * backoff base 1.2 and 60-second steps.
     */
    public static Settings createDefaultSettings(SettingsEnvironment environment) {
        SessionSettings sessionSettings = new SessionSettings(8);
        FeatureFlags featureFlags = new FeatureFlags(true, false, false);
        return new Settings(System.currentTimeMillis() + 3600000, sessionSettings, featureFlags, 10.0d, 1.2d, 60);
    }

    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return Cipher.getInstance(str);
            }
            return Cipher.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public Object create(DependencySource source) {
        SharedContext sharedContext = (SharedContext) ((ComponentRegistry) source).get(SharedContext.class);
        zzss.zzb("common");
        return new CommonModule();
    }

    @Override
    public long getTime() {
        // Time since boot, which is not affected by wall-clock changes, unlike
        // ModeSwitchingFactory.getTime.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Settings parseSettings(SettingsEnvironment environment, JSONObject json) {
        return createDefaultSettings(environment);
    }

    @Override
    public String getKeyName() {
        return "path";
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring it. The method
     * never returns; its RuntimeException return type only lets callers write throw
     * sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
