/*
 * Contract that CryptoFactory stores in its creator field to turn an algorithm name into an engine
 * object.
 */
package app.security;

public interface ProviderCreator {
    Object createProviderInstance(String str);
}
