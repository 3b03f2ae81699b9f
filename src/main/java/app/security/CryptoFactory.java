/*
 * Picks how JCA engine objects are obtained. Each instance wraps a ProviderInstanceFactory, which
 * knows one engine type, in a ProviderCreator chosen from the runtime when the instance is built.
 * The static initializer runs once at class load and publishes two shared instances: one for
 * Cipher lookups and one for Mac lookups.
 */
package app.security;

import app.engine.AndroidProviderCreator;
import app.misc.ModeHandler;
import app.policy.ProviderPolicy;
import app.registry.AnalyticsHandle;

public final class CryptoFactory {
    public static final CryptoFactory defaultInstance;
    public static final CryptoFactory macInstance;
    public final ProviderCreator creator;

    static {
        CryptoFactory cryptoFactory = new CryptoFactory(new DefaultCipherFactory());
        defaultInstance = cryptoFactory;
        CryptoFactory cryptoFactory2 = new CryptoFactory(new MacProvider());
        macInstance = cryptoFactory2;
        new CryptoFactory(new ModeHandler(1));
        new CryptoFactory(new MessageDigestProvider());
        new CryptoFactory(new ModeSwitchingFactory(0));
        new CryptoFactory(new KeyPairGeneratorProvider());
        new CryptoFactory(new KeyFactoryProvider(0));
    }

    /**
     * The choice is fixed per instance. A restricted-provider policy wins first. Next, an Android
     * runtime, recognised by its java.vendor property, gets AndroidProviderCreator. Every other
     * runtime gets AnalyticsHandle with the argument 26.
     */
    public CryptoFactory(ProviderInstanceFactory providerInstanceFactory) {
        if (ProviderPolicy.useRestrictedProviders()) {
            this.creator = new ProviderFallbackFactory(providerInstanceFactory);
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            this.creator = new AndroidProviderCreator(providerInstanceFactory);
        } else {
            this.creator = new AnalyticsHandle(providerInstanceFactory, 26);
        }
    }
}
