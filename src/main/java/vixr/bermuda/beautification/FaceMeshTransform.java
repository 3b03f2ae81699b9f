package vixr.bermuda.beautification;

/**
 * Builds the clip matrix that takes face-mesh vertices (model space, as FaceMeshSource captures
 * them) to the viewport a pass draws into: the head pose, then the pinhole projection of the
 * tracked frame, then the frame's placement in the viewport.
 *
 * <p>The tracker runs on the frame as the camera delivers it, with the principal point at the
 * frame centre; its camera space has x to the right, y down (image rows) and z forward, so a
 * vertex in front of the camera gets a positive clip w. PreviewRenderer draws that frame into a
 * target of its own size and orientation with image row 0 at the bottom (flippedTexCoords), so NDC
 * x and y follow image columns and rows. A target with the frame's sides swapped holds the frame
 * turned by the frame rotation (degrees clockwise), and the projection is turned with it.
 */
public final class FaceMeshTransform {

    /** Column-major, as uploaded with transpose false. */
    private final float[] mClip = new float[16];

    /**
     * Recomputes the clip matrix.
     *
     * @param headPose      column-major model-to-camera transform of the tracked face
     * @param rotation      frame rotation in degrees clockwise, a multiple of 90
     * @param frameWidth    width of the tracked frame in pixels
     * @param frameHeight   height of the tracked frame in pixels
     * @param fovXDegrees   horizontal field of view of the tracked frame
     * @param viewportWidth width of the target in pixels
     * @param viewportHeight height of the target in pixels
     * @return false, leaving the previous matrix, when an argument is out of range or the pose is
     * not finite
     */
    public boolean update(float[] headPose, int rotation, int frameWidth, int frameHeight,
                          float fovXDegrees, int viewportWidth, int viewportHeight) {
        if (headPose == null || headPose.length < 16
                || frameWidth <= 0 || frameHeight <= 0
                || viewportWidth <= 0 || viewportHeight <= 0
                // Negated so that NaN fails as well.
                || !(fovXDegrees > 0f && fovXDegrees < 180f)
                || rotation % 90 != 0) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            if (Float.isNaN(headPose[i]) || Float.isInfinite(headPose[i])) {
                return false;
            }
        }

        // NDC per unit of x/z and y/z: the focal length in pixels over half the frame size. With
        // the frame width as the focal length (fov 2 * atan(0.5)) sx is 2.
        float sx = (float) (1.0 / Math.tan(Math.toRadians(fovXDegrees) * 0.5));
        float sy = sx * frameWidth / frameHeight;

        // Projection rows for clip x and y, before the turn: (sx, 0, 0, 0) and (0, sy, 0, 0).
        // A frame turned a quarter clockwise moves image column u to row u and row v to column
        // height - v, so NDC x' = -y and y' = x; three quarters give x' = y and y' = -x.
        float xx = sx, xy = 0f, yx = 0f, yy = sy;
        boolean swapped = (viewportWidth > viewportHeight) != (frameWidth > frameHeight)
                && viewportWidth != viewportHeight && frameWidth != frameHeight;
        int quarter = ((rotation / 90) % 4 + 4) % 4;
        if (swapped && quarter == 1) {
            xx = 0f; xy = -sy; yx = sx; yy = 0f;
        } else if (swapped && quarter == 3) {
            xx = 0f; xy = sy; yx = -sx; yy = 0f;
        }

        // clip = projection * headPose. Projection rows: x = (xx, xy, 0, 0), y = (yx, yy, 0, 0),
        // z = 0 (no depth test, and 0 keeps every vertex with w > 0 inside the depth range),
        // w = (0, 0, 1, 0).
        for (int column = 0; column < 4; column++) {
            int c = column * 4;
            float px = headPose[c];
            float py = headPose[c + 1];
            float pz = headPose[c + 2];
            mClip[c] = xx * px + xy * py;
            mClip[c + 1] = yx * px + yy * py;
            mClip[c + 2] = 0f;
            mClip[c + 3] = pz;
        }
        return true;
    }

    /** The matrix of the last successful {@link #update}; shared, not copied. */
    public float[] getClipMatrix() {
        return mClip;
    }
}
