/*
 * Holds per-frame tracking data: coordinate arrays sized by the constructor, a 16-float matrix, x
 * and y scale, box size and a point count.
 */
package face.gesture;

public final class TrackingBuffers {
    public long timestamp;
    public final float[] xs;
    public final float[] ys;
    public final float[] matrix;
    public float scaleX;
    public float scaleY;
    public int boxWidth;
    public int boxHeight;
    public int pointCount;

    public TrackingBuffers(int numXs, int numYs) {
        this.matrix = new float[16];
        this.xs = new float[numXs];
        this.ys = new float[numYs];
    }
}
