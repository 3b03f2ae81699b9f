/*
 * Holds four landmark indices, where the first two are averaged for position and the last two give
 * the size distance, plus a multiplier for that distance.
 */
package app.face;

public final class LandmarkSpec
{
    public final int[] indices = new int[4];
    public final float scale;

    public LandmarkSpec(int first, int second, int widthStart, int widthEnd, float scale)
    {
        this.indices[0] = first;
        this.indices[1] = second;
        this.indices[2] = widthStart;
        this.indices[3] = widthEnd;
        this.scale = scale;
    }
}
