/*
 * A Point with a computed flag that LandmarkCache uses to mark a cached value.
 */
package face.gesture;

import android.graphics.Point;

public final class PointState extends Point {
    public boolean computed;
}
