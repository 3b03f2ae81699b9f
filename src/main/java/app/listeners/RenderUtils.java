package app.listeners;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * GL helpers shared by the video renderers and the sticker sprites.
 */
public final class RenderUtils {
    private RenderUtils() {
    }

    /**
     * Fills out with a texture-space layout matrix: a scale about the centre (0.5, 0.5) that fits
     * a frame of aspect ratio frameAspect into a view of aspect ratio viewAspect, with x negated
     * when mirror is set. Example: mirror with 1 and 1 maps x to 1 - x; no mirror with -1 and 1
     * maps y to 1 - y. out is returned so callers can keep it in a field.
     */
    public static float[] buildAspectMatrix(float[] out, boolean mirror, float frameAspect, float viewAspect) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (viewAspect > frameAspect) {
            scaleY = frameAspect / viewAspect;
        } else {
            scaleX = viewAspect / frameAspect;
        }
        if (mirror) {
            scaleX = -scaleX;
        }
        for (int i = 0; i < 16; i++) {
            out[i] = 0.0f;
        }
        out[0] = scaleX;
        out[5] = scaleY;
        out[10] = 1.0f;
        out[15] = 1.0f;
        // Column-major: the translation T(c)·S·T(-c) keeps (0.5, 0.5) in place.
        out[12] = 0.5f - 0.5f * (out[0] + out[4]);
        out[13] = 0.5f - 0.5f * (out[1] + out[5]);
        return out;
    }

    /**
     * Uploads each bitmap to a new 2D texture on the current GL context and returns the ids in
     * bitmap order. It stops at the first null or recycled bitmap, so a shorter array means failure;
     * all textures it made are deleted then, and the ids in the short array are no longer valid. The bitmaps are left to the caller.
     */
    public static int[] uploadTextures(Bitmap[] bitmaps) {
        int[] ids = new int[bitmaps.length];
        if (ids.length == 0) {
            return ids;
        }
        GLES20.glGenTextures(ids.length, ids, 0);
        int uploaded = 0;
        for (; uploaded < bitmaps.length; uploaded++) {
            Bitmap bitmap = bitmaps[uploaded];
            if (bitmap == null || bitmap.isRecycled()) {
                break;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[uploaded]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (uploaded == ids.length) {
            return ids;
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
        int[] partial = new int[uploaded];
        System.arraycopy(ids, 0, partial, 0, uploaded);
        return partial;
    }

    /**
     * Downloads a text file such as a shader source, read as UTF-8. Any HTTP status other than
     * 200 or a network failure throws.
     */
    public static String loadText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A direct, native-order buffer holding a copy of values, positioned at 0, as GL attribute
     * pointers need.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
