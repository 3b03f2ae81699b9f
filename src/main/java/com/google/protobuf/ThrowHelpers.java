package com.google.protobuf;

import java.security.GeneralSecurityException;

/**
 * The app's outlined throw helpers, which the shrinker placed in this package (it is not part of
 * protobuf). Each one throws; the statement after a call (return, throw null) is never reached.
 */
public final class ThrowHelpers {

    private ThrowHelpers() {
    }

    /**
     * A required value is null: the message names it ("data", "Null version", "instance cannot be
     * null").
     */
    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    /**
     * An argument is not accepted: a wrong key type URL, an empty value list, a texture unit out of
     * range, a missing database name.
     */
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * A key or ciphertext is rejected by the crypto code ("Parsing AesGcmKey failed", "ciphertext
     * too short"). The callers declare no checked exception, so it is thrown unchecked.
     */
    public static void throwGeneralSecurity(String message) {
        ThrowHelpers.<RuntimeException>throwUnchecked(new GeneralSecurityException(message));
    }

    /**
     * Storage is too low for the chat store: TrackingHolder.handleLowStorage calls this below its
     * free-space limit, and the store calls of the page interface catch the OutOfMemoryError and
     * answer with AndroidHandler.OnOutOfStorageSpace (TrackingHolder.reportOutOfStorage).
     */
    public static void throwOutOfMemory() {
        throw new OutOfMemoryError();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
