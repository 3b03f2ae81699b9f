/*
 * Bounds how far the active morph targets move mesh vertices on screen, so callers can check a
 * dynamic warp against it. The method gathers the slots with nonzero weight into the caller's
 * scratch array, finds the x/y centroid, and for each vertex sums the weighted 2D deltas scaled by
 * vertexMorphScale. It then projects the original and warped points through a column-major 4x4
 * matrix. The largest half-difference in normalized device coordinates is written into result. A
 * probe point offset outward from the centroid is tested only for positive w.
 */
package vixr.bermuda.beautification;

/** Screen-space validity bounds for dynamic Berty vertex warp. */
public final class BertyWarpBound {
    private BertyWarpBound() {}

    /**
     * Computes the maximum absolute half-displacement in normalized device
     * coordinates caused by the active morph weights and writes x and y into
     * {@code result[0]} and {@code result[1]}; both become infinity when a vertex
     * or its probe point is not in front of the camera or a displacement is not finite.
     */
    public static void compute(float[] positions, int vertexCount, float[] modelViewProjection, float vertexMorphScale,
                               BertyConfig config, float[][] morphDeltas, int[] activeMorphIndices, float[] result) {
        // activeMorphIndices serves as scratch space and needs room for morphSlotCount entries;
        // only the first activeMorphCount entries are used.
        int activeMorphCount = 0;
        int morphSlotCount = config.morphSlotCount();
        for (int slot = 0; slot < morphSlotCount; slot++) {
            if (config.morphWeight(slot) != 0.0f) activeMorphIndices[activeMorphCount++] = slot;
        }

        // With a vertexCount of 0 the centroid becomes NaN, but the main loop does not run, so the
        // result is 0, 0.
        float centroidX = 0.0f;
        float centroidY = 0.0f;
        for (int vertex = 0; vertex < vertexCount; vertex++) {
            int base = vertex * 3;
            centroidX += positions[base];
            centroidY += positions[base + 1];
        }
        centroidX /= vertexCount;
        centroidY /= vertexCount;

        float maxDeltaX = 0.0f;
        float maxDeltaY = 0.0f;
        for (int vertex = 0; vertex < vertexCount; vertex++) {
            float morphX = 0.0f;
            float morphY = 0.0f;
            for (int activeIndex = 0; activeIndex < activeMorphCount; activeIndex++) {
                int morph = activeMorphIndices[activeIndex];
                float weight = config.morphWeight(morph);
                float[] deltas = morphDeltas[morph];
                // Morph deltas hold an x, y pair per vertex, while positions use three floats per
                // vertex.
                int dy = vertex * 2;
                morphX += deltas[dy] * weight;
                morphY += deltas[dy + 1] * weight;
            }

            int vertexBase = vertex * 3;
            float originX = positions[vertexBase];
            float originY = positions[vertexBase + 1];
            float originZ = positions[vertexBase + 2];
            // Only x and y are morphed; every projection below reuses originZ.
            float warpedX = originX + morphX * vertexMorphScale;
            float warpedY = originY + morphY * vertexMorphScale;
            float radialX = originX - centroidX;
            float radialY = originY - centroidY;
            float radiusFromCentroid = (float) Math.sqrt(radialX * radialX + radialY * radialY);
            // Puts the probe half of vertexMorphScale beyond the warped point along the centroid
            // direction: radius 2 and scale 0.1 give a probeScale of 0.025, an offset of 0.05.
            float probeScale = radiusFromCentroid > 0.0f ? 0.5f * vertexMorphScale / radiusFromCentroid : 0.0f;
            float probeX = warpedX + radialX * probeScale;
            float probeY = warpedY + radialY * probeScale;
            float originReciprocalW, warpedReciprocalW, probeReciprocalW;
            // Elements 3, 7, 11 and 15 form the w row of a column-major matrix, so these variables
            // hold each point's clip w.
            float w0 = modelViewProjection[3];
            float w1 = modelViewProjection[4 + 3];
            float w2 = modelViewProjection[8 + 3];
            float w3 = modelViewProjection[12 + 3];
            originReciprocalW = w2 * originZ + (w1 * originY + w0 * originX) + w3;
            warpedReciprocalW = w2 * originZ + (w1 * warpedY + w0 * warpedX) + w3;
            probeReciprocalW = w2 * originZ + (w1 * probeY + w0 * probeX) + w3;
            // The negated test also catches NaN; any point at or behind the camera plane makes
            // both bounds infinite and stops the scan.
            if (!(originReciprocalW > 0.0f && warpedReciprocalW > 0.0f && probeReciprocalW > 0.0f)) {
                maxDeltaX = Float.POSITIVE_INFINITY;
                maxDeltaY = Float.POSITIVE_INFINITY;
                break;
            }
            // A vertex with no displacement skips projection only after its w check has passed.
            if (morphX == 0.0f && morphY == 0.0f) continue;
            float originClipX = modelViewProjection[8] * originZ + (modelViewProjection[4] * originY + modelViewProjection[0] * originX) + modelViewProjection[12];
            originClipX /= originReciprocalW;
            float originClipY = modelViewProjection[9] * originZ + (modelViewProjection[5] * originY + modelViewProjection[1] * originX) + modelViewProjection[13];
            originClipY /= originReciprocalW;
            float warpedClipX = modelViewProjection[8] * originZ + (modelViewProjection[4] * warpedY + modelViewProjection[0] * warpedX) + modelViewProjection[12];
            warpedClipX /= warpedReciprocalW;
            float warpedClipY = modelViewProjection[9] * originZ + (modelViewProjection[5] * warpedY + modelViewProjection[1] * warpedX) + modelViewProjection[13];
            warpedClipY /= warpedReciprocalW;

            // Half the NDC difference: x moving from -0.2 to 0.3 gives 0.25.
            float centerDeltaX = Math.abs((warpedClipX - originClipX) * 0.5f);
            float centerDeltaY = Math.abs((warpedClipY - originClipY) * 0.5f);
            if (!isFinite(centerDeltaX) || !isFinite(centerDeltaY)) {
                maxDeltaX = Float.POSITIVE_INFINITY;
                maxDeltaY = Float.POSITIVE_INFINITY;
                break;
            }
            maxDeltaX = Math.max(maxDeltaX, centerDeltaX);
            maxDeltaY = Math.max(maxDeltaY, centerDeltaY);
        }
        // Both values stay 0 when no morph weight is nonzero or no vertex moves.
        result[0] = maxDeltaX;
        result[1] = maxDeltaY;
    }

    /** True when the value is neither NaN nor infinite. */
    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
