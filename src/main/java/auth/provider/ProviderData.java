package auth.provider;

import java.util.Map;

/**
 * A mutable holder that pairs a provider name with a map of claims, both null until assigned.
 */
public final class ProviderData {

    public String providerName;

    public Map claims;
}
