/*
 * Checks that ImageTransform starts as the identity and applies matrices from
 * RenderUtils.buildAspectMatrix. Points with w = 1 take the translation; offsets with w = 0 do
 * not. Also checks that RenderUtils.createFloatBuffer copies its array into a direct buffer.
 */
package geometry;

import static org.junit.Assert.assertEquals;

import app.listeners.RenderUtils;

import org.junit.Test;

public class ImageTransformTest {

    /**
     * Builds a Vector4 through set, filling x, y, z and w in that order.
     */
    private static Vector4 vec(float x, float y, float z, float w) {
        Vector4 v = new Vector4();
        v.set(x, y, z, w);
        return v;
    }

    @Test
    public void startsAsIdentity() {
        Vector4 v = vec(3f, 4f, 5f, 1f);
        new ImageTransform().apply(v);
        assertEquals(3f, v.x, 0f);
        assertEquals(4f, v.y, 0f);
        assertEquals(5f, v.z, 0f);
        assertEquals(1f, v.w, 0f);
    }

    @Test
    public void mirrorMatrixFlipsPositionsAboutTheCentreAndOffsetsAboutZero() {
        // The sprites' mirror transform: buildAspectMatrix(m, true, 1, 1).
        ImageTransform t = new ImageTransform();
        t.setMatrix(RenderUtils.buildAspectMatrix(new float[16], true, 1f, 1f));
        Vector4 position = vec(0.25f, 0.75f, 0f, 1f);
        t.apply(position);
        // x becomes 1 - 0.25 = 0.75 about the centre 0.5, and y is unchanged.
        assertEquals(0.75f, position.x, 1e-6f);
        assertEquals(0.75f, position.y, 1e-6f);
        // w = 0: a quad-corner offset only turns, the translation doesn't reach it.
        Vector4 offset = vec(10f, -20f, 0f, 0f);
        t.apply(offset);
        // x is negated about zero, and y stays -20.
        assertEquals(-10f, offset.x, 1e-6f);
        assertEquals(-20f, offset.y, 1e-6f);
    }

    @Test
    public void normalMatrixFlipsTextureRows() {
        // PreviewRenderer.normalMatrix = buildAspectMatrix(m, false, -1, 1): v becomes 1 - v.
        ImageTransform t = new ImageTransform();
        t.setMatrix(RenderUtils.buildAspectMatrix(new float[16], false, -1f, 1f));
        Vector4 tc = vec(0.2f, 0.1f, 0f, 1f);
        t.apply(tc);
        assertEquals(0.2f, tc.x, 1e-6f);
        // y becomes 1 - 0.1 = 0.9, and x stays 0.2.
        assertEquals(0.9f, tc.y, 1e-6f);
    }

    @Test
    public void floatBufferHoldsACopyAtPositionZero() {
        float[] values = {1f, 2f, 3f};
        java.nio.FloatBuffer b = RenderUtils.createFloatBuffer(values);
        // The array is changed after the buffer was made, yet index 0 still reads 1, so the buffer
        // holds a copy.
        values[0] = 9f;
        assertEquals(0, b.position());
        assertEquals(3, b.remaining());
        assertEquals(1f, b.get(0), 0f);
        // The buffer is direct, ready to read from position 0 with all three values remaining.
        assertEquals(true, b.isDirect());
    }
}
