/*
 * Looks up an engine by algorithm name and provider. DefaultCipherFactory and its sibling
 * providers in this package treat a null provider as the platform's default choice.
 */
package app.security;

import java.security.Provider;

public interface ProviderInstanceFactory {
    Object getInstance(String str, Provider provider);
}
