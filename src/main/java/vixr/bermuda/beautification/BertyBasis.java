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
 * Loads the morph basis from assets {@code berty/basis.json}: named slots, each with a weight
 * range and one 2D displacement (x, y) per face-mesh vertex, in units of the neutral face width.
 * BertyWarp uploads the displacements as a texture (texel (vertex, slot)) and adds them, scaled by
 * the slot weights, to the mesh; BertyConfig clamps the page's weights to each slot's range.
 *
 * <pre>
 * {"version": 1, "vertexCount": N,
 *  "slots": [{"id": "jaw", "min": -1.0, "max": 1.0, "displacements": [x0, y0, x1, y1, ...]}]}
 * </pre>
 *
 * <p>When the JSON is missing or broken, {@link #get()} returns null.
 */
public final class BertyBasis {
    /** Asset path relative to the assets root. */
    public static final String ASSET_PATH = "berty/basis.json";

    private static final String TAG = "[BMD] BertyBasis";
    private static final int VERSION = 1;

    private final int mVertexCount;
    private final String[] mSlotIds;
    private final float[] mSlotMins;
    private final float[] mSlotMaxs;
    /** Per slot, x and y per vertex: {@code [slot][vertex * 2 + axis]}. */
    private final float[][] mDisplacements;

    private BertyBasis(int vertexCount, String[] slotIds, float[] slotMins, float[] slotMaxs,
                       float[][] displacements) {
        mVertexCount = vertexCount;
        mSlotIds = slotIds;
        mSlotMins = slotMins;
        mSlotMaxs = slotMaxs;
        mDisplacements = displacements;
    }

    private static volatile BertyBasis sInstance;
    private static volatile boolean sLoadAttempted;
    private static final Object LOCK = new Object();

    /**
     * Load and validate the asset once; later calls return the cached value.
     *
     * @return the singleton, or null when the asset is missing or invalid.
     */
    public static BertyBasis get() {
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

    private static BertyBasis load() {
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

    /** Whether {@link #get()} has already attempted the load. */
    public static boolean loadAttempted() { return sLoadAttempted; }

    /**
     * Parse a basis JSON stream. Checks the version, the vertex count, that slot ids are
     * non-empty and distinct, that each range is finite and holds 0 (the weight of a slot the
     * page leaves out), and that each slot has two finite displacements per vertex.
     *
     * @return the decoded basis, or null on any violation.
     */
    public static BertyBasis parse(InputStream stream) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) >= 0; ) data.write(buffer, 0, count);
            JSONObject json =
                    new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
            if (json.optInt("version", -1) != VERSION) throw new IOException("version");
            int vertexCount = json.getInt("vertexCount");
            if (vertexCount <= 0) throw new IOException("vertexCount <= 0");
            JSONArray slots = json.getJSONArray("slots");
            int slotCount = slots.length();
            if (slotCount == 0) throw new IOException("slots empty");

            String[] ids = new String[slotCount];
            float[] mins = new float[slotCount];
            float[] maxs = new float[slotCount];
            float[][] displacements = new float[slotCount][];
            for (int s = 0; s < slotCount; s++) {
                JSONObject slot = slots.getJSONObject(s);
                Object id = slot.opt("id");
                if (!(id instanceof String) || ((String) id).isEmpty())
                    throw new IOException("slot id at " + s);
                for (int i = 0; i < s; i++)
                    if (ids[i].equals(id)) throw new IOException("duplicate slot id: " + id);
                ids[s] = (String) id;
                float min = (float) slot.getDouble("min");
                float max = (float) slot.getDouble("max");
                // Negated so that NaN fails as well.
                if (!(min <= 0f && max >= 0f) || Float.isInfinite(min) || Float.isInfinite(max))
                    throw new IOException("range: " + id);
                mins[s] = min;
                maxs[s] = max;
                JSONArray values = slot.getJSONArray("displacements");
                // Two values per vertex: a vertexCount of 100 needs exactly 200 entries.
                if (values.length() != vertexCount * 2)
                    throw new IOException("displacements length: " + id);
                float[] slotValues = new float[values.length()];
                for (int i = 0; i < slotValues.length; i++) {
                    // JSONException on null / non-numeric; a double beyond float range becomes
                    // infinity here and is rejected like NaN.
                    float value = (float) values.getDouble(i);
                    if (Float.isNaN(value) || Float.isInfinite(value))
                        throw new IOException("displacement not finite: " + id + " at " + i);
                    slotValues[i] = value;
                }
                displacements[s] = slotValues;
            }
            return new BertyBasis(vertexCount, ids, mins, maxs, displacements);
        } catch (IOException | JSONException exception) {
            return null;
        }
    }

    public int vertexCount() { return mVertexCount; }

    public int slotCount() { return mSlotIds.length; }

    /** The slot's index, or -1 for an id that names no slot. */
    public int slotIndex(String id) {
        if (id == null) return -1;
        for (int i = 0; i < mSlotIds.length; i++) if (mSlotIds[i].equals(id)) return i;
        return -1;
    }

    public String slotId(int slot) { return mSlotIds[slot]; }

    public float slotMin(int slot) { return mSlotMins[slot]; }

    public float slotMax(int slot) { return mSlotMaxs[slot]; }

    /** The weight clamped to the slot's range, e.g. 1.5 gives 1 for a [-1, 1] slot. */
    public float clampWeight(int slot, float weight) {
        return Math.max(mSlotMins[slot], Math.min(mSlotMaxs[slot], weight));
    }

    /**
     * Per slot, x and y per vertex ({@code [slot][vertex * 2 + axis]}). Shared, not copied: the
     * caller must not change it.
     */
    public float[][] slotDisplacements() { return mDisplacements; }
}
