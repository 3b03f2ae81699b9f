/*
 * Adds a single ready flag to ImageTransform; it has no behavior of its own.
 */
package face.gesture;

import geometry.ImageTransform;

public final class GestureState extends ImageTransform {
    public boolean ready;
}
