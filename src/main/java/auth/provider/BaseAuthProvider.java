package auth.provider;

/**
 * An empty abstract specialisation of AuthProviderBase that adds no members.
 */
public abstract class BaseAuthProvider extends AuthProviderBase {
}
