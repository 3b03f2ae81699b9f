package geometry;

/**
 * A mutable x, y, z, w vector. w is 1 for a position and 0 for an offset, so a transform moves
 * positions but only turns offsets.
 */
public final class Vector4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public final void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
