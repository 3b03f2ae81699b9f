package geometry;

/**
 * A 4x4 matrix in OpenGL's column-major order that transforms Vector4 values in place. It starts
 * as the identity.
 */
public class ImageTransform {
    public final float[] matrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Copies the first 16 floats of m, so later changes to the array don't reach this transform.
     */
    public final void setMatrix(float[] m) {
        System.arraycopy(m, 0, this.matrix, 0, 16);
    }

    /**
     * v = M * v. Element (row r, column c) is matrix[c * 4 + r], so matrix[12..14] is the
     * translation, which only reaches v in proportion to v.w.
     */
    public final void apply(Vector4 v) {
        float[] m = this.matrix;
        float x = v.x;
        float y = v.y;
        float z = v.z;
        float w = v.w;
        v.x = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
        v.y = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
        v.z = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
        v.w = m[3] * x + m[7] * y + m[11] * z + m[15] * w;
    }
}
