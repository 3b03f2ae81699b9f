/*
 * Holds one validated set of face settings: a morph weight per basis slot, a makeup strength,
 * color and finish per recolor region, and a softlight amount. of resolves caller maps keyed by
 * slot and region names through BertyBasis and BertyRecolor and drops unknown names. It also
 * clamps or zeroes out-of-range and non-finite values before the private constructor stores the
 * arrays. The active config is published through set and read back through current from a static
 * volatile field.
 */
package vixr.bermuda.beautification;

import java.util.Map;

public final class BertyConfig {
    /**
     * Raw request for one region as passed to of; nothing is validated here.
     */
    public static final class Makeup {
        public final int color;
        public final float strength;
        public final String finish;

        public Makeup(int color, float strength, String finish) {
            this.color = color;
            this.strength = strength;
            this.finish = finish;
        }
    }

    private static final String TAG = "[BMD] BertyConfig";

    /**
     * Declared volatile so that a config passed to set on one thread is seen by current on
     * another. It is null until set is called.
     */
    private static volatile BertyConfig sCurrent;

    private final float[] mMorphWeights;
    private final boolean mHasMorph;
    private final BertyRecolor mRecolor;
    private final float[] mMakeupStrengths;
    private final int[] mMakeupColors;
    private final int[] mMakeupFinishes;
    private final boolean mHasMakeup;
    private final float mSoftlight;

    /**
     * The arrays are the ones built by of and are stored without copying. hasMorph is true if any
     * weight is nonzero, negative weights included, while hasMakeup is true only if some strength
     * is positive.
     */
    private BertyConfig(float[] morphWeights, BertyRecolor recolor,
                        float[] makeupStrengths, int[] makeupColors, int[] makeupFinishes,
                        float softlight) {
        mMorphWeights = morphWeights;
        mRecolor = recolor;
        mMakeupStrengths = makeupStrengths;
        mMakeupColors = makeupColors;
        mMakeupFinishes = makeupFinishes;
        mSoftlight = softlight;

        boolean anyMorph = false;
        for (float weight : morphWeights) {
            if (weight != 0f) {
                anyMorph = true;
                break;
            }
        }
        mHasMorph = anyMorph;

        boolean anyMakeup = false;
        for (float strength : makeupStrengths) {
            if (strength > 0f) {
                anyMakeup = true;
                break;
            }
        }
        mHasMakeup = anyMakeup;
    }

    public static BertyConfig current() {
        return sCurrent;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Returns one weight per basis slot, zero by default. Names the basis cannot resolve are
     * skipped, null or non-finite values become 0, and the rest pass through basis.clampWeight.
     */
    private static float[] morphWeights(
            BertyBasis basis, Map<String, Float> slotValues) {
        if (basis == null) {
            if (slotValues != null) {
                slotValues.isEmpty();
            }
            return new float[0];
        }

        float[] weights = new float[basis.slotCount()];
        if (slotValues == null) return weights;

        for (Map.Entry<String, Float> entry : slotValues.entrySet()) {
            int index = basis.slotIndex(entry.getKey());
            if (index < 0) {
                continue;
            }
            Float requested = entry.getValue();
            weights[index] = requested != null && isFinite(requested)
                    ? basis.clampWeight(index, requested) : 0f;
        }
        return weights;
    }

    public static BertyConfig of(
            BertyBasis basis, Map<String, Float> morphWeights,
            BertyRecolor recolor, Map<String, Makeup> makeup, float softlight) {
        float[] weights = morphWeights(basis, morphWeights);
        // Softlight is limited to 0..1 and non-finite input becomes 0, so 1.7 gives 1 and NaN
        // gives 0.
        float clampedSoftlight = isFinite(softlight)
                ? Math.max(0f, Math.min(1f, softlight)) : 0f;

        // Without a recolor every makeup array is empty, so makeupRegionCount is 0 and hasMakeup
        // is false whatever makeup was requested.
        if (recolor == null) {
            if (makeup != null) {
                makeup.isEmpty();
            }
            return new BertyConfig(weights, null, new float[0],
                    new int[0], new int[0], clampedSoftlight);
        }

        int count = recolor.regionCount();
        float[] strengths = new float[count];
        int[] colors = new int[count];
        int[] finishes = new int[count];
        // Every region starts with its default finish, so regions without a request still hold a
        // valid finish index.
        for (int i = 0; i < count; ++i)
            finishes[i] = recolor.defaultFinish(i);

        if (makeup != null) {
            for (Map.Entry<String, Makeup> entry : makeup.entrySet()) {
                int index = recolor.regionIndex(entry.getKey());
                if (index < 0) {
                    continue;
                }

                Makeup value = entry.getValue();
                // A null value yields strength 0 and is skipped by the next check, so value.finish
                // is read only for non-null entries. Skipped regions keep strength 0, color 0 and
                // their default finish.
                float strength = value != null && isFinite(value.strength)
                        ? Math.max(0f, Math.min(1f, value.strength)) : 0f;
                if (strength == 0f) continue;

                String requestedFinish = value.finish;
                int requestedIndex = recolor.finishIndex(requestedFinish);
                // A finish name that the region does not allow falls back to the region's default
                // finish.
                if (!recolor.isFinishAllowed(index, requestedIndex)) {
                    requestedIndex = recolor.defaultFinish(index);
                }

                strengths[index] = strength;
                // Only the low 24 bits are kept, which drops any alpha byte; for example,
                // 0x80FF8800 becomes 0xFF8800.
                colors[index] = value.color & 0xFFFFFF;
                finishes[index] = requestedIndex;
            }
        }

        return new BertyConfig(weights, recolor, strengths, colors, finishes,
                clampedSoftlight);
    }

    public static BertyConfig ofMorph(
            BertyBasis basis, Map<String, Float> weights) {
        // Unlike of, a missing basis yields null rather than an empty config, and makeup and
        // softlight are left off.
        if (basis == null) return null;
        return of(basis, weights, null, null, 0f);
    }

    public static void set(BertyConfig config) {
        sCurrent = config;
    }

    public boolean hasMakeup() { return mHasMakeup; }
    public boolean hasMorph() { return mHasMorph; }
    public boolean hasSoftlight() { return mSoftlight > 0f; }

    public int makeupRegionCount() { return mMakeupStrengths.length; }

    public float makeupStrength(int region) {
        return mMakeupStrengths[region];
    }

    public int makeupColor(int region) { return mMakeupColors[region]; }

    public int makeupFinish(int region) { return mMakeupFinishes[region]; }

    public BertyRecolor makeupRecolor() { return mRecolor; }

    public int morphSlotCount() { return mMorphWeights.length; }

    public float morphWeight(int slot) { return mMorphWeights[slot]; }

    public float softlight() { return mSoftlight; }

    /**
     * Returns a copy so callers cannot change this config's weights. The indexed getters above
     * read the arrays directly and throw for indices outside the counts.
     */
    public float[] morphWeights() { return mMorphWeights.clone(); }
}
