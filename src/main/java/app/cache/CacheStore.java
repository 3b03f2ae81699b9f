package app.cache;

/**
 * The process-wide lock of CacheHolder: LayerTask holds it while it creates a sticker scene
 * (FrameSinkProcessor), so the scenes of both layers are created one at a time. kind is the value
 * CacheHolder creates it with (25).
 */
public final class CacheStore {
    public final int kind;

    public CacheStore(int kind) {
        this.kind = kind;
    }
}
