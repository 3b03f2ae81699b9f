/*
 * Loads the recolor asset at most once through a double-checked, lock-guarded singleton, reads the
 * whole stream as UTF-8 JSON and validates it field by field in the constructor. Any violation
 * throws inside the constructor, and parse turns that into a null result. Global values
 * (brightenBeta, screen) are read first, then finishes build the finish-name table, and only then
 * are regions read, because each region resolves its finish names against that table. Each region
 * lands in fixed per-region arrays at the slot given by its "order" value, not at its position in
 * the JSON. The accessors then read those arrays by region index or finish index.
 */
package vixr.bermuda.beautification;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vixr.bermuda.MyApplication;

/**
 * assets の {@code berty/recolor.json} を読み込み、検証したうえで型付きの値として公開する。
 *
 * <p>JSON が欠如または破損している場合、{@link #get()} は null を返す。
 */
public final class BertyRecolor {
    /** ファイル名、assets ルート相対（e.g. {@code "berty/recolor.json"}）。 */
     public static final String ASSET_PATH = "berty/recolor.json";

    /** Number of regions; the JSON must define exactly this many. */
    public static final int REGION_COUNT = 6;

    /** {@link #maskKind}: polygon channel mask, or atlas mask. */
     public static final int MASK_POLYGON = 0;
    public static final int MASK_ATLAS = 1;

    private static final String TAG = "[BMD] BertyRecolor";

    /**
     * A polygon mask has exactly one channel letter after this prefix.
     */
    private static final String POLYGON_PREFIX = "polygon:";
    /**
     * The channel number is the letter's position in this string, so "polygon:R" gives 0 and
     * "polygon:B" gives 2; lowercase letters are not found.
     */
    private static final String POLYGON_CHANNELS = "RGB";
    private static final String ATLAS_PREFIX = "atlas:";

    /* ── Fields ───────────────────────────────────────────────────────────── */

    private final String[] mRegionKeys = new String[REGION_COUNT];
    /**
     * Holds MASK_POLYGON or MASK_ATLAS for each region slot.
     */
    private final int[] mMaskKinds = new int[REGION_COUNT];
    private final int[] mPolygonChannels = new int[REGION_COUNT];   // -1 unless MASK_POLYGON
    private final String[] mAtlasNames = new String[REGION_COUNT];  // null unless MASK_ATLAS
    /**
     * Validated to lie in [0, 1].
     */
    private final float[] mK = new float[REGION_COUNT];
    /**
     * Validated to be strictly greater than zero.
     */
    private final float[] mMinCoverage = new float[REGION_COUNT];
    /**
     * A region without a blend key keeps the default false, which means recolor.
     */
    private final boolean[] mScreenBlend = new boolean[REGION_COUNT];  // true when blend is "screen"
    private final int[] mDefaultFinishes = new int[REGION_COUNT];   // index into mFinishNames
    /**
     * Each row has one flag per finish, indexed like mFinishNames, so rows can only be sized once
     * the finishes are read.
     */
    private final boolean[][] mAllowedFinishes = new boolean[REGION_COUNT][];
    /**
     * Holds an empty array for a region without presets; each entry has passed isHexColor.
     */
    private final String[][] mPresets = new String[REGION_COUNT][];

    /**
     * These five arrays run in parallel, indexed by the finish's position in the key iteration of
     * the finishes object.
     */
    private final float[] mFinishA;
    private final float[] mFinishC;
    private final float[] mFinishG;
    private final float[] mFinishKMax;
    private final String[] mFinishNames;
    /** {@code {cap, shimmerGain, shimmerRange, protectFrom}}。JSON の {@code screen} から読む。 */
    private final float[] mScreen;
    /**
     * Only checked to be finite; no range is enforced.
     */
    private final float mBrightenBeta;

    /* ══════════════════════════════════════════════════════════════════════════ */

    private static volatile BertyRecolor sInstance;
    /**
     * Set only after load returns, so a null result is cached as well and the asset is not read
     * again; volatile lets the unlocked check see it.
     */
    private static volatile boolean sLoadAttempted;
    private static final Object LOCK = new Object();

    /**
     * Load and validate the asset once; later calls return the cached value.
     *
     * @return the singleton, or null when the asset is missing or invalid.
     */
    public static BertyRecolor get() {
        // Once the flag is set, calls skip the lock entirely.
        if (!sLoadAttempted) {
            synchronized (LOCK) {
                if (!sLoadAttempted) {
                    // sInstance is written before the volatile flag, so a thread that sees the
                    // flag true without locking also sees the instance.
                    sInstance = load();
                    sLoadAttempted = true;
                }
            }
        }
        return sInstance;
    }

    private static BertyRecolor load() {
        Context context = MyApplication.getAppContext();
        // The flag is still set after this null, so a later call does not retry even if a context
        // becomes available.
        if (context == null) {
            return null;
        }
        // try-with-resources closes the stream whether parse returns data or null.
        try (InputStream stream = context.getAssets().open(ASSET_PATH)) {
            return parse(stream);
        } catch (IOException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Parse a recolor JSON stream.
     *
     * @return the decoded recolor data, or null on any structural or
     * semantic violation (never thrown).
     */
    public static BertyRecolor parse(InputStream stream) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports -1; the stream is left open, and the caller owns closing
            // it.
            for (int count; (count = stream.read(buffer)) >= 0; ) data.write(buffer, 0, count);
            // A JSON syntax error throws JSONException, and a semantic violation in the
            // constructor throws IOException.
            return new BertyRecolor(new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Validation stops at the first failed check, so the object is never observed half-built.
     */
    private BertyRecolor(JSONObject json) throws IOException {
        mBrightenBeta = finiteFloat(json, "brightenBeta");

        JSONObject screenJson = object(json, "screen");
        float cap = finiteFloat(screenJson, "cap");
        float shimmerGain = finiteFloat(screenJson, "shimmerGain");
        float shimmerRange = finiteFloat(screenJson, "shimmerRange");
        float protectFrom = finiteFloat(screenJson, "protectFrom");
        require(cap >= 0f && cap <= 1f, "screen.cap out of [0, 1]");
        require(shimmerGain >= 0f, "screen.shimmerGain < 0");
        // Unlike shimmerGain, zero is rejected here.
        require(shimmerRange > 0f, "screen.shimmerRange <= 0");
        require(protectFrom >= 0f && protectFrom <= 1f, "screen.protectFrom out of [0, 1]");
        mScreen = new float[]{cap, shimmerGain, shimmerRange, protectFrom};

        JSONObject finishes = object(json, "finishes");
        // The loop below calls next() exactly this many times.
        int finishCount = finishes.length();
        require(finishCount > 0, "finishes empty");
        mFinishNames = new String[finishCount];
        mFinishA = new float[finishCount];
        mFinishC = new float[finishCount];
        mFinishG = new float[finishCount];
        mFinishKMax = new float[finishCount];
        // Regions refer to finishes by name through finishIndex, so they do not depend on this
        // iteration order.
        Iterator<String> finishKeys = finishes.keys();
        for (int i = 0; i < finishCount; i++) {
            String key = finishKeys.next();
            JSONObject entry = object(finishes, key);
            mFinishNames[i] = key;
            mFinishA[i] = finiteFloat(entry, "A");
            mFinishC[i] = finiteFloat(entry, "C");
            mFinishG[i] = finiteFloat(entry, "G");
            mFinishKMax[i] = finiteFloat(entry, "kMax");
            // A, C and G are only checked to be finite; kMax must also lie in [0, 1].
            require(mFinishKMax[i] >= 0f && mFinishKMax[i] <= 1f, "kMax out of [0, 1]: " + key);
        }

        JSONObject regions = object(json, "regions");
        // Six keys, each with a unique order in 0 to 5, fill every slot of mRegionKeys, so
        // regionIndex never meets a null.
        require(regions.length() == REGION_COUNT, "regions count != " + REGION_COUNT);
        Iterator<String> regionKeys = regions.keys();
        while (regionKeys.hasNext()) {
            String key = regionKeys.next();
            readRegion(key, object(regions, key));
        }
    }

    private void readRegion(String key, JSONObject region) throws IOException {
        // Only values held as Integer or Long pass, so a number read as floating point is
        // rejected.
        long order = integer(region, "order");
        require(order >= 0 && order < REGION_COUNT, "order out of range: " + key);
        int index = (int) order;
        // Two regions with the same order are rejected; the second one fails here.
        require(mRegionKeys[index] == null, "duplicate order: " + key);
        mRegionKeys[index] = key;

        String mask = string(region, "mask");
        // "polygon:RG" fails the length test, does not match the atlas prefix either, and so ends
        // in the exception below.
        if (mask.startsWith(POLYGON_PREFIX) && mask.length() == POLYGON_PREFIX.length() + 1) {
            int channel = POLYGON_CHANNELS.indexOf(mask.charAt(POLYGON_PREFIX.length()));
            require(channel >= 0, "polygon channel: " + key);
            mMaskKinds[index] = MASK_POLYGON;
            mPolygonChannels[index] = channel;
        } else if (mask.startsWith(ATLAS_PREFIX) && mask.length() > ATLAS_PREFIX.length()) {
            mMaskKinds[index] = MASK_ATLAS;
            // -1 marks a region whose mask is not a polygon channel.
            mPolygonChannels[index] = -1;
            mAtlasNames[index] = mask.substring(ATLAS_PREFIX.length());
        } else {
            throw new IOException("mask: " + key);
        }

        mK[index] = finiteFloat(region, "k");
        require(mK[index] >= 0f && mK[index] <= 1f, "k out of [0, 1]: " + key);
        mMinCoverage[index] = finiteFloat(region, "minCoverage");
        require(mMinCoverage[index] > 0f, "minCoverage <= 0: " + key);
        // blend is optional; when present it must be "recolor" or "screen".
        if (region.has("blend")) {
            String blend = string(region, "blend");
            require("recolor".equals(blend) || "screen".equals(blend), "blend: " + key);
            // "recolor" leaves the flag false.
            mScreenBlend[index] = "screen".equals(blend);
        }

        // optJSONArray gives null both when the key is missing and when it holds something other
        // than an array.
        JSONArray finishesJson = region.optJSONArray("finishes");
        require(finishesJson != null, "finishes[] missing: " + key);
        mAllowedFinishes[index] = new boolean[mFinishNames.length];
        for (int i = 0; i < finishesJson.length(); i++) {
            Object value = finishesJson.opt(i);
            // Entries that are not strings map to -1 and fail; a repeated name just sets the same
            // flag again.
            int finishIndex = (value instanceof String) ? finishIndex((String) value) : -1;
            require(finishIndex >= 0, "unknown finish in finishes[]: " + key);
            mAllowedFinishes[index][finishIndex] = true;
        }
        // string throws if "finish" is missing, and finishIndex returns -1 for a name not among
        // the finishes.
        mDefaultFinishes[index] = finishIndex(string(region, "finish"));
        require(mDefaultFinishes[index] >= 0, "unknown finish: " + key);
        // The default must be one of the allowed finishes; for example, finishes[] allowing only
        // finish 0 with finish naming finish 1 is rejected.
        require(mAllowedFinishes[index][mDefaultFinishes[index]], "finish not in finishes[]: " + key);

        // A presets key that holds something other than an array is rejected, and a missing key
        // gives an empty list.
        if (region.has("presets")) {
            JSONArray presetsJson = region.optJSONArray("presets");
            require(presetsJson != null, "presets: " + key);
            mPresets[index] = new String[presetsJson.length()];
            for (int i = 0; i < mPresets[index].length; i++) {
                Object value = presetsJson.opt(i);
                require(value instanceof String && isHexColor((String) value), "preset: " + key);
                mPresets[index][i] = (String) value;
            }
        } else mPresets[index] = new String[0];
    }

    /* ══════════════════════════════════════════════════════════════════════════ */
    /* Accessors                                                                  */
    /* ══════════════════════════════════════════════════════════════════════════ */

    public int regionCount() { return REGION_COUNT; }
    /**
     * Linear search over the six slots; a key that is not found, or null, gives -1.
     */
    public int regionIndex(String key) {
        for (int i = 0; i < REGION_COUNT; i++) if (mRegionKeys[i].equals(key)) return i;
        return -1;
    }
    public String regionKey(int region) { return mRegionKeys[region]; }

    public int maskKind(int region) { return mMaskKinds[region]; }
    public int polygonChannel(int region) { return mPolygonChannels[region]; }
    /**
     * Null for polygon regions.
     */
    public String atlasName(int region) { return mAtlasNames[region]; }

    public float k(int region) { return mK[region]; }
    public float minCoverage(int region) { return mMinCoverage[region]; }
    public boolean isScreenBlend(int region) { return mScreenBlend[region]; }

    public int finishCount() { return mFinishNames.length; }
    /**
     * Linear search by exact name; null gives -1.
     */
    public int finishIndex(String name) {
        if (name == null) return -1;
        for (int i = 0; i < mFinishNames.length; i++) if (mFinishNames[i].equals(name)) return i;
        return -1;
    }
    public String finishName(int index) { return mFinishNames[index]; }
    public float finishA(int index) { return mFinishA[index]; }
    public float finishC(int index) { return mFinishC[index]; }
    public float finishG(int index) { return mFinishG[index]; }
    public float finishKMax(int index) { return mFinishKMax[index]; }

    /**
     * Bounds-checks only the finish index; region must already be within 0 to 5.
     */
    public boolean isFinishAllowed(int region, int finish) {
        boolean[] allowed = mAllowedFinishes[region];
        return finish >= 0 && finish < allowed.length && allowed[finish];
    }

    public int defaultFinish(int region) { return mDefaultFinishes[region]; }

    /**
     * Returns the internal array instance itself, in the order cap, shimmerGain, shimmerRange,
     * protectFrom.
     */
    public float[] screen() { return mScreen; }
    public float brightenBeta() { return mBrightenBeta; }

    /**
     * Zero for a region whose JSON had no presets.
     */
    public int presetCount(int region) { return mPresets[region].length; }
    /** Preset hex string (#RRGGBB) for a slot. */
    public String preset(int region, int slot) { return mPresets[region][slot]; }

    /** Whether {@link #get()} has already attempted the load. */
    public static boolean loadAttempted() { return sLoadAttempted; }

    /* ══════════════════════════════════════════════════════════════════════════ */
    /* Strict field extraction — a missing or mistyped field invalidates         */
    /* ══════════════════════════════════════════════════════════════════════════ */

    private static void require(boolean condition, String detail) throws IOException {
        // The message carries the failing field and region key; parse discards it and returns
        // null.
        if (!condition) throw new IOException(detail);
    }

    /**
     * optJSONObject gives null both for a missing key and for a value that is not an object.
     */
    private static JSONObject object(JSONObject json, String key) throws IOException {
        JSONObject value = json.optJSONObject(key);
        if (value == null) throw new IOException(key + " is not an object");
        return value;
    }

    /**
     * No coercion takes place, so a numeric value such as 5 is rejected.
     */
    private static String string(JSONObject json, String key) throws IOException {
        Object value = json.opt(key);
        if (!(value instanceof String)) throw new IOException(key + " is not a string");
        return (String) value;
    }

    private static long integer(JSONObject json, String key) throws IOException {
        Object value = json.opt(key);
        if (!(value instanceof Integer) && !(value instanceof Long))
            throw new IOException(key + " is not an integer");
        return ((Number) value).longValue();
    }

    /**
     * Any numeric type is accepted, but a value beyond float range is rejected: 1e40 becomes
     * infinity after floatValue.
     */
    private static float finiteFloat(JSONObject json, String key) throws IOException {
        Object value = json.opt(key);
        if (!(value instanceof Number)) throw new IOException(key + " is not a number");
        float number = ((Number) value).floatValue();
        if (Float.isNaN(number) || Float.isInfinite(number))
            throw new IOException(key + " is not finite");
        return number;
    }

    /**
     * Needs exactly '#' followed by six hex digits in either case, so "#1a2B3c" passes and "#fff"
     * fails on length.
     */
    private static boolean isHexColor(String value) {
        if (value.length() != 7 || value.charAt(0) != '#') return false;
        for (int i = 1; i < 7; i++) {
            char character = value.charAt(i);
            if (!((character >= '0' && character <= '9') || (character >= 'a' && character <= 'f')
                    || (character >= 'A' && character <= 'F'))) return false;
        }
        return true;
    }
}
