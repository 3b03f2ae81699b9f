/*
 * Provides KeyAgreement lookup for CryptoFactory, plus a VersionLookup backed by ModuleVersions, a
 * parser for crash-reporting settings JSON, a head-and-tail stack-trace trimmer, a wall clock and
 * a component factory. The mode field chooses what create builds and what toString returns. The
 * second constructor fixes mode 5 and assembles cookie specs with configurable date patterns.
 */
package app.security;

import android.content.Context;

import java.security.Provider;

import javax.crypto.KeyAgreement;

import org.json.JSONException;
import org.json.JSONObject;

import app.attributes.AttributeHandler;
import app.common.CommonModule;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.cookies.BasicSpec;
import app.cookies.RfcSpec;
import app.cookies.SimpleAttributeHandler;
import app.environment.SettingsEnvironment;
import app.extensions.Extension;
import app.loader.ModelLoader;
import app.misc.ModeHandler;
import app.mlkit.SharedContext;
import app.models.ModelRegistration;
import app.models.ModelType;
import app.modules.ModuleVersions;
import app.modules.VersionLookup;
import app.registry.ComponentRegistry;
import app.session.SessionSettings;
import app.settings.FeatureFlags;
import app.settings.Settings;
import app.settings.SettingsParser;
import app.time.Clock;
import app.trace.StackTraceTrimmer;

public final class ModeSwitchingFactory implements ProviderInstanceFactory, SettingsParser, StackTraceTrimmer, InstanceCreator, AttributeHandler, Clock, VersionLookup, Extension {
    public final int mode;

    @Override
    public String getKeyName() {
        return "commenturl";
    }

    @Override
    public int resolveRemoteVersion(Context context, String str, boolean required) {
        // Both version lookups delegate directly to ModuleVersions and pass the required flag
        // through unchanged.
        return ModuleVersions.getRemoteVersion(context, str, required);
    }

    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return KeyAgreement.getInstance(str);
            }
            return KeyAgreement.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public int resolveLocalVersion(Context context, String str) {
        return ModuleVersions.getLocalVersion(context, str);
    }

    @Override
    public Object create(DependencySource source) {
        // Mode 3 builds a ModelLoader over the registry's SharedContext. Every other mode builds a
        // ModelRegistration of ModelType tied to the registry's CommonModule provider.
        switch (this.mode) {
            case 3:
                return new ModelLoader((SharedContext) ((ComponentRegistry) source).get(SharedContext.class));
            default:
                return new ModelRegistration(ModelType.class, ((ComponentRegistry) source).getProvider(CommonModule.class));
        }
    }

    @Override
    public long getTime() {
        // Wall-clock milliseconds, which move with system clock changes, unlike
        // DefaultCipherFactory.getTime.
        return System.currentTimeMillis();
    }

    // Keeps the first and the last 512 frames of an overly long trace.
    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] stackTrace) {
        // Traces of 1024 frames or fewer are returned as the same array. A 3000-frame trace
        // becomes frames 0–511 followed by frames 2488–2999.
        if (stackTrace.length <= 1024) {
            return stackTrace;
        }
        StackTraceElement[] trimmed = new StackTraceElement[1024];
        System.arraycopy(stackTrace, 0, trimmed, 0, 512);
        System.arraycopy(stackTrace, stackTrace.length - 512, trimmed, 512, 512);
        return trimmed;
    }

    @Override
    public Settings parseSettings(SettingsEnvironment environment, JSONObject json) throws JSONException {
        SessionSettings sessionSettings;
        JSONObject sessionJson;
        json.optInt("settings_version", 0);
        // Missing keys fall back to the same defaults as
        // DefaultCipherFactory.createDefaultSettings, except expiry, which is derived from
        // cache_duration.
        int cacheDuration = json.optInt("cache_duration", 3600);
        double uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0d);
        double backoffBase = json.optDouble("on_demand_backoff_base", 1.2d);
        int backoffStepSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60);
        // A missing session object is replaced by an empty one, so max_custom_exception_events
        // then defaults to 8.
        if (json.has("session")) {
            sessionJson = json.getJSONObject("session");
        } else {
            sessionJson = new JSONObject();
        }
        sessionSettings = new SessionSettings(sessionJson.optInt("max_custom_exception_events", 8));
        // Unlike session, features is required: getJSONObject throws JSONException when it is
        // absent.
        JSONObject featuresJson = json.getJSONObject("features");
        FeatureFlags featureFlags = new FeatureFlags(featuresJson.optBoolean("collect_reports", true), featuresJson.optBoolean("collect_anrs", false), featuresJson.optBoolean("collect_build_ids", false));
        // An explicit expires_at is used as it stands. Otherwise expiry is now plus cache_duration
        // seconds, computed as a long so large durations do not overflow int. The default of 3600
        // adds 3,600,000 ms.
        long expiresAt = json.has("expires_at") ? json.optLong("expires_at") : (cacheDuration * 1000L) + System.currentTimeMillis();
        return new Settings(expiresAt, sessionSettings, featureFlags, uploadRate, backoffBase, backoffStepSeconds);
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 5:
                return "best-match";
            default:
                return super.toString();
        }
    }

    public ModeSwitchingFactory(int mode) {
        this.mode = mode;
    }

    /**
     * Always mode 5, whatever the arguments. The patterns array is cloned, so later changes by the
     * caller do not reach the spec. Null falls back to the single pattern "EEE, dd-MMM-yy HH:mm:ss
     * z".
     */
    public ModeSwitchingFactory(String[] datePatterns, boolean flag) {
        this.mode = 5;
        // Builds one RfcSpec and two BasicSpec variants from fixed attribute-handler lists; only
        // the last one takes the date patterns.
        new RfcSpec(new AttributeHandler[]{new ModeHandler(7), new DefaultCipherFactory(), new KeyPairGeneratorProvider(), new MacProvider(), new SimpleAttributeHandler(2), new SimpleAttributeHandler(3), new SimpleAttributeHandler(0), new ModeSwitchingFactory(6), new KeyFactoryProvider(6)}, 1);
        new BasicSpec(new AttributeHandler[]{new SimpleAttributeHandler(5), new DefaultCipherFactory(), new ModeHandler(6), new SimpleAttributeHandler(2), new SimpleAttributeHandler(3), new SimpleAttributeHandler(0)}, 1);
        new BasicSpec(new AttributeHandler[]{new ModeHandler(5), new DefaultCipherFactory(), new SimpleAttributeHandler(3), new SimpleAttributeHandler(0), new SimpleAttributeHandler(datePatterns != null ? (String[]) datePatterns.clone() : new String[]{"EEE, dd-MMM-yy HH:mm:ss z"})}, 2);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
