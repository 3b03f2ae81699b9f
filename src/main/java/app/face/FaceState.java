/*
 * Holds one landmark template plus the last smoothed anchor position, size and update time for a
 * face sticker. FaceOverlay.draw writes these fields, and computeCorner and computeVertices read
 * them. The static LANDMARKS table maps region names to the templates.
 */
package app.face;

import java.util.HashMap;

public final class FaceState
{
    /**
     * Raw map from region name to LandmarkSpec; the numbers are landmark point indices passed to
     * getPointState. Centre points use eye-corner width times 1.4, side features times 0.33, and
     * mouth points use mouth-corner width times 1.0.
     */
    public static final HashMap LANDMARKS = new HashMap();
    /**
     * Starts at 0, so the first update is always past 500 ms and uses the larger jitter threshold.
     */
    public long lastUpdateTime;
    public int lastX = 0;
    public int lastY = 0;
    /**
     * Last accepted landmark distance times scale, in the same units as the point coordinates.
     */
    public int lastSize = 0;
    public final LandmarkSpec spec;

    static
    {
        LandmarkSpec landmark = new LandmarkSpec(29, 29, 36, 45, 1.4F);
        LANDMARKS.put("FACE", landmark);
        landmark = new LandmarkSpec(43, 44, 36, 45, 0.33F);
        LANDMARKS.put("EYE_RT", landmark);
        landmark = new LandmarkSpec(46, 47, 36, 45, 0.33F);
        LANDMARKS.put("EYE_RB", landmark);
        landmark = new LandmarkSpec(37, 38, 36, 45, 0.33F);
        LANDMARKS.put("EYE_LT", landmark);
        landmark = new LandmarkSpec(40, 41, 36, 45, 0.33F);
        LANDMARKS.put("EYE_LB", landmark);
        landmark = new LandmarkSpec(30, 30, 36, 45, 1.4F);
        LANDMARKS.put("NOSE", landmark);
        landmark = new LandmarkSpec(33, 33, 36, 45, 1.4F);
        LANDMARKS.put("NOSE_B", landmark);
        landmark = new LandmarkSpec(34, 35, 36, 45, 0.33F);
        LANDMARKS.put("NOSE_R", landmark);
        landmark = new LandmarkSpec(31, 32, 36, 45, 0.33F);
        LANDMARKS.put("NOSE_L", landmark);
        landmark = new LandmarkSpec(61, 64, 48, 54, 1.0F);
        LANDMARKS.put("MOUTH", landmark);
        landmark = new LandmarkSpec(51, 51, 48, 54, 1.0F);
        LANDMARKS.put("MOUTH_T", landmark);
        landmark = new LandmarkSpec(57, 57, 48, 54, 1.0F);
        LANDMARKS.put("MOUTH_B", landmark);
        landmark = new LandmarkSpec(8, 8, 36, 45, 1.4F);
        LANDMARKS.put("CHIN", landmark);
        landmark = new LandmarkSpec(27, 27, 36, 45, 1.4F);
        LANDMARKS.put("EYES_CENTER", landmark);
        landmark = new LandmarkSpec(19, 19, 36, 45, 0.33F);
        LANDMARKS.put("EYEBROW_L", landmark);
        landmark = new LandmarkSpec(24, 24, 36, 45, 0.33F);
        LANDMARKS.put("EYEBROW_R", landmark);
    }

    public FaceState(LandmarkSpec spec)
    {
        this.spec = spec;
        this.lastUpdateTime = 0L;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public final void finalize() throws Throwable
    {
        super.finalize();
    }
}
