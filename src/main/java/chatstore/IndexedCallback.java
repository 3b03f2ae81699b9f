package chatstore;

/**
 * What the page interface hands its chat store (app.bridge.TrackingHolder kind 2) as the store's
 * callback, kind 5. Nothing in this program calls the store's callback, so the kind is all it
 * holds.
 */
public final class IndexedCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }
}
