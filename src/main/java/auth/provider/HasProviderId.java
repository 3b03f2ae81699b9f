package auth.provider;

/**
 * Implemented by anything that can report which auth provider it belongs to.
 */
public interface HasProviderId {

    String getProviderId();
}
