package util;

/**
 * Linear interpolation used by face/gesture/LandmarkCache to blend two landmarks.
 */
public final class UrlParamBuilder {
    private UrlParamBuilder() {
    }

    /**
     * Returns base + (end - start) * t. LandmarkCache passes the first landmark as both start and
     * base, so t 0.5 gives the midpoint and t 0.9 a point nine tenths of the way to end.
     */
    public static float interpolate(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }
}
