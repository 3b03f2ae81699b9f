package app.listeners;

import app.token.TokenRecord;

/**
 * Holds the one access-token record of the app (see TokenRecord), made when first used.
 */
public abstract class TokenStore {

    public static final TokenRecord cachedToken = new TokenRecord();
}
