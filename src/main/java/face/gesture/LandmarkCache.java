/*
 * Builds up to 66 face points from a landmark buffer and caches them. Each point either copies one
 * landmark or blends two by a percent, following one of two row tables. A point is computed on its
 * first request and then returned unchanged until reset, even if the buffer or the chosen table
 * differs. Callers must therefore call reset for each new frame.
 */
package face.gesture;

import java.nio.FloatBuffer;

import util.UrlParamBuilder;

public final class LandmarkCache {
    // Each row: {first landmark, second landmark, blend percent between them}.
    public static final int[][] POINT_MAP = new int[][]{
            {32, 32, 0}, {30, 30, 0}, {28, 28, 0}, {26, 26, 0}, {24, 24, 0}, {22, 22, 0}, {20, 20, 0}, {18, 18, 0},
            {16, 16, 0}, {14, 14, 0}, {12, 12, 0}, {10, 10, 0}, {8, 8, 0}, {6, 6, 0}, {4, 4, 0}, {2, 2, 0},
            {0, 0, 0}, {50, 50, 0}, {52, 52, 0}, {54, 54, 0}, {56, 56, 0}, {58, 58, 0}, {41, 41, 0}, {39, 39, 0},
            {37, 37, 0}, {35, 35, 0}, {33, 33, 0}, {67, 67, 0}, {69, 69, 0}, {71, 71, 0}, {73, 73, 0}, {86, 86, 0},
            {84, 85, 50}, {83, 83, 0}, {81, 82, 50}, {80, 80, 0}, {105, 105, 0}, {107, 107, 0}, {109, 109, 0}, {111, 111, 0},
            {113, 113, 0}, {115, 115, 0}, {99, 99, 0}, {97, 97, 0}, {95, 95, 0}, {93, 93, 0}, {103, 103, 0}, {101, 101, 0},
            {129, 129, 0}, {127, 127, 0}, {125, 125, 0}, {123, 123, 0}, {121, 121, 0}, {119, 119, 0}, {117, 117, 0}, {139, 139, 0},
            {137, 137, 0}, {135, 135, 0}, {133, 133, 0}, {131, 131, 0}, {124, 145, 90}, {123, 144, 90}, {122, 143, 90}, {136, 152, 90},
            {135, 151, 90}, {134, 150, 90}
    };
    /**
     * Holds the same rows as POINT_MAP in another order. For example, row 0 reads landmark 0 here
     * but landmark 32 there, and row 32 blends 81 and 82 instead of 84 and 85.
     */
    public static final int[][] ALT_POINT_MAP = new int[][]{
            {0, 0, 0}, {2, 2, 0}, {4, 4, 0}, {6, 6, 0}, {8, 8, 0}, {10, 10, 0}, {12, 12, 0}, {14, 14, 0},
            {16, 16, 0}, {18, 18, 0}, {20, 20, 0}, {22, 22, 0}, {24, 24, 0}, {26, 26, 0}, {28, 28, 0}, {30, 30, 0},
            {32, 32, 0}, {33, 33, 0}, {35, 35, 0}, {37, 37, 0}, {39, 39, 0}, {41, 41, 0}, {58, 58, 0}, {56, 56, 0},
            {54, 54, 0}, {52, 52, 0}, {50, 50, 0}, {67, 67, 0}, {69, 69, 0}, {71, 71, 0}, {73, 73, 0}, {80, 80, 0},
            {81, 82, 50}, {83, 83, 0}, {84, 85, 50}, {86, 86, 0}, {93, 93, 0}, {95, 95, 0}, {97, 97, 0}, {99, 99, 0},
            {101, 101, 0}, {103, 103, 0}, {111, 111, 0}, {109, 109, 0}, {107, 107, 0}, {105, 105, 0}, {115, 115, 0}, {113, 113, 0},
            {117, 117, 0}, {119, 119, 0}, {121, 121, 0}, {123, 123, 0}, {125, 125, 0}, {127, 127, 0}, {129, 129, 0}, {131, 131, 0},
            {133, 133, 0}, {135, 135, 0}, {137, 137, 0}, {139, 139, 0}, {122, 143, 90}, {123, 144, 90}, {124, 145, 90}, {134, 150, 90},
            {135, 151, 90}, {136, 152, 90}
    };
    public final PointState[] points;

    public LandmarkCache() {
        // One reusable PointState per map row; all start uncomputed.
        this.points = new PointState[66];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new PointState();
            this.points[i].computed = false;
        }
    }

    public void reset() {
        // Locks the same array as getPoint, so a reset can't interleave with a point being filled.
        synchronized (points) {
            for (PointState point : this.points)
                point.computed = false;
        }
    }

    public PointState getPoint(FloatBuffer landmarks, int i, boolean useAlt) {
        // A null buffer or an index past 65 yields null; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (landmarks == null || i >= points.length)
            return null;
        PointState point;
        int[][] map = useAlt ? LandmarkCache.ALT_POINT_MAP : LandmarkCache.POINT_MAP;
        synchronized (points) {
            point = this.points[i];
            if (!point.computed) {
                int first = map[i][0];
                // A row starting with -1 yields null without caching anything.
                if (first == -1)
                    return null;
                landmarks.position(first * 2);
                // Coordinates are truncated to whole numbers before use, so 12.7 becomes 12.
                float X1 = (int) landmarks.get();
                float Y1 = (int) landmarks.get();
                int y2 = map[i][1];

                // Rows with equal landmarks copy that landmark directly and ignore the blend
                // percent.
                if (first == y2) {
                    point.x = (int) X1;
                    point.y = (int) Y1;
                    point.computed = true;
                    return point;
                }

                landmarks.position(y2 * 2);
                float X2 = (int) landmarks.get();
                float Y2 = (int) landmarks.get();
                // The percent becomes a fraction (90 gives 0.9, 50 gives 0.5), which interpolate
                // uses to mix the two landmarks' coordinates; the result is truncated to int.
                float offset = map[i][2] / 100.0f;
                point.x = (int) UrlParamBuilder.interpolate(X2, X1, offset, X1);
                point.y = (int) UrlParamBuilder.interpolate(Y2, Y1, offset, Y1);
                point.computed = true;
            }
        }
        // Returns the shared cached object, not a copy, so a later reset and recompute overwrites
        // the values the caller holds.
        return point;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }
}
