package com.google.protobuf;

/**
 * The app's outlined throw helpers, which the shrinker placed in this package (it is not part of
 * protobuf).
 */
public final class v1_2 {

    private v1_2() {
    }

    /**
     * Storage is too low for the chat store: TrackingHolder.handleLowStorage calls this below its
     * free-space limit, and the store calls of the page interface catch the OutOfMemoryError and
     * answer with AndroidHandler.OnOutOfStorageSpace (TrackingHolder.reportOutOfStorage).
     */
    public static void u() {
        throw new OutOfMemoryError();
    }
}
