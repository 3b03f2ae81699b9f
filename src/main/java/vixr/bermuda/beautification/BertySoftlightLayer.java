package vixr.bermuda.beautification;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vixr.bermuda.MyApplication;

/**
 * assets の {@code berty/softlight.json} を読み込み、頂点ごとの softlight 層
 * （頂点あたり 3 値、各値は [0, 1]）を公開する。
 */
public final class BertySoftlightLayer {
    /** Asset path relative to the assets root. */
    public static final String ASSET_PATH = "berty/softlight.json";

    private static final String TAG = "[BMD] BertySoftlightLayer";
    private static final int VERSION = 1;

    private final float[] mLayer;
    private final int mVertexCount;

    private BertySoftlightLayer(int vertexCount, float[] layer) {
        mVertexCount = vertexCount;
        mLayer = layer;
    }

    private static volatile BertySoftlightLayer sInstance;
    private static volatile boolean sLoadAttempted;
    private static final Object LOCK = new Object();

    /**
     * Load and validate the asset once; later calls return the cached value.
     *
     * @return the singleton, or null when the asset is missing or invalid.
     */
    public static BertySoftlightLayer get() {
        // Same once-only caching as the recolor asset: a failed load stays null for the life of
        // the process.
        if (!sLoadAttempted) {
            synchronized (LOCK) {
                if (!sLoadAttempted) {
                    sInstance = load();
                    sLoadAttempted = true;
                }
            }
        }
        return sInstance;
    }

    private static BertySoftlightLayer load() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try (InputStream stream = context.getAssets().open(ASSET_PATH)) {
            return parse(stream);
        } catch (IOException | RuntimeException exception) {
            return null;
        }
    }

    /** true once {@link #get()} has attempted the load. */
    public static boolean loadAttempted() { return sLoadAttempted; }

    /**
     * Parse a softlight JSON stream. Checks the version, the vertex count, the
     * layer length and that every value lies in [0, 1].
     *
     * @return the decoded layer, or null on any violation.
     */
    public static BertySoftlightLayer parse(InputStream stream) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The full stream is read before decoding, so UTF-8 characters are never split between
            // buffers.
            for (int count; (count = stream.read(buffer)) >= 0; ) data.write(buffer, 0, count);
            JSONObject json =
                    new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
            // A missing version reads as -1 and is rejected. Only VERSION is accepted.
            if (json.optInt("version", -1) != VERSION) throw new IOException("version");
            int vertexCount = json.getInt("vertexCount");
            JSONArray layer = json.getJSONArray("layer");
            // Three values per vertex: a vertexCount of 100 needs exactly 300 entries. A zero or
            // negative count fails.
            if (vertexCount <= 0 || layer.length() != vertexCount * 3)
                throw new IOException("layer length");
            float[] values = new float[layer.length()];
            for (int i = 0; i < values.length; i++) {
                double value = layer.getDouble(i);   // JSONException on null / non-numeric
                // Written as a negated range test so that NaN fails as well.
                if (!(value >= 0.0 && value <= 1.0)) throw new IOException("layer value out of [0, 1] at " + i);
                values[i] = (float) value;
            }
            return new BertySoftlightLayer(vertexCount, values);
        } catch (IOException | JSONException exception) {
            return null;
        }
    }

    public float[] layer() { return mLayer; }
    public int vertexCount() { return mVertexCount; }
}
