/*
 * Builds a JSON report of whether the morph, makeup, softlight and skin features can run, from an
 * Input snapshot of gate, GL, detector and asset load state. Each feature's blockers form an int
 * bitmask in which bit i names CODES[i] and RECOVERS[i]. An optional detail string for that bit is
 * stored at the same index of a per-feature array. json checks the device gate first, and a failed
 * or pending gate blocks the first three features identically. Only a passed gate leads to the
 * shared GL, detector and protocol reasons and each feature's own asset reasons. The append
 * helpers then write the reasons, slot and region listings and any score attempts into one
 * StringBuilder, escaping strings for JSON.
 */
package vixr.bermuda.beautification;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class BertyCapability {
  /**
   * Mutable snapshot that the caller fills in before calling json. With the defaults (states 0,
   * vertex count -1, nothing attempted), every gated feature reports loading, while skin still
   * reports available because it depends only on passthrough.
   */
  public static final class Input {
    public int gateState = 0;
    public String gateFailReason = null;
    public boolean passthrough = false;
    public int glState = 0;
    public String glUnsupportedReason = null;
    public boolean morphPassFailed = false;
    public boolean makeupPassFailed = false;
    public boolean softlightPassFailed = false;
    public boolean detectorPresent = false;
    public boolean detectorContextFailed = false;
    /**
     * -1 means the count is not known yet and is reported as loading, 0 means there is no mesh,
     * and positive counts are compared with the basis and softlight vertex counts.
     */
    public int detectorVertexCount = -1;
    public boolean basisAttempted = false;
    public BertyBasis basis = null;
    public boolean recolorAttempted = false;
    public BertyRecolor recolor = null;
    public boolean maskChecked = false;
    public boolean maskValid = false;
    public boolean atlasHeaderRead = false;
    public Set<String> atlasHeaderChannels = null;
    public boolean atlasLoadAttempted = false;
    public boolean atlasLoaded = false;
    public boolean softlightAttempted = false;
    public BertySoftlightLayer softlight = null;
    public boolean protocol = false;
    public BertyDeviceGate.ScoreLookup scoreLookup = null;
  }

  /**
   * Fixed report in which all four features are unavailable for the single reason loading, with no
   * slots, regions or score. Unlike json on a default Input, it also marks skin as loading.
   */
  public static final String LOADING_JSON =
      "{\"v\":1,\"morph\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}],"
      + "\"slots\":[]},\"makeup\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]," + "\"regions\":[]},"
      + "\"softlight\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]},"
      + "\"skin\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]}}";

  /**
   * CODES and RECOVERS are parallel: entry i is the code and recovery hint for bit 1 << i below,
   * so reordering either array or the bit constants changes which reason is emitted.
   */
  private static final String[] CODES = new String[] { "disabled", "passthrough", "degraded", "gl", "detector", "asset", "protocol", "loading", };
  private static final String[] RECOVERS = new String[] { "device", "device", "device", "device", "app-update", "app-restart", "app-update", "soon", };
  private static final int DISABLED = 1 << 0;
  private static final int PASSTHROUGH = 1 << 1;
  private static final int DEGRADED = 1 << 2;
  private static final int GL = 1 << 3;
  private static final int DETECTOR = 1 << 4;
  private static final int ASSET = 1 << 5;
  private static final int PROTOCOL = 1 << 6;
  private static final int LOADING = 1 << 7;

  private BertyCapability() {}

  /**
   * Encodes the UTF-8 bytes of value as standard Base64 on a single line, because NO_WRAP
   * suppresses the line breaks Android would otherwise insert.
   */
  public static String base64(String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  /**
   * A failed or pending gate short-circuits the checks, so morph, makeup and softlight then share
   * one details array and one mask and report identical reasons.
   */
  public static String json(Input in) {
    String[] details = new String[CODES.length];
    int shared = gateReasons(in, details);
    String[] makeupDetails;
    String[] softlightDetails;
    int morph;
    int makeup;
    int softlight;
    if (shared != 0) {
      makeupDetails = details;
      softlightDetails = details;
      morph = shared;
      makeup = shared;
      softlight = shared;
    } else {
      // Shared details are written before the clones, so each copy starts with them. Asset details
      // added afterwards land only in that feature's array; for example, a missing basis adds
      // asset/basis to morph but not to makeup.
      shared |= sharedReasons(in, details);
      // Each feature keeps its own copy of the shared details.
      makeupDetails = details.clone();
      softlightDetails = details.clone();
      morph = shared | morphAssetReasons(in, details);
      makeup = shared | makeupAssetReasons(in, makeupDetails);
      softlight = shared | softlightAssetReasons(in, softlightDetails);
      // withDetail keeps the first detail for each code, so a GL detail already recorded from
      // glUnsupportedReason wins over pass_failed, while the gl bit is set either way.
      if (in.morphPassFailed) morph |= withDetail(GL, "pass_failed", details);
      if (in.makeupPassFailed) makeup |= withDetail(GL, "pass_failed", makeupDetails);
      if (in.softlightPassFailed) softlight |= withDetail(GL, "pass_failed", softlightDetails);
    }
    String[] skinDetails = new String[CODES.length];
    // Skin ignores the gate and every asset: only passthrough makes it unavailable, and it uses
    // its own empty details array.
    int skin = in.passthrough ? withDetail(PASSTHROUGH, "passthrough_mode", skinDetails) : 0;
    BertyBasis basis = in.basis;
    BertyRecolor recolor = in.recolor;
    int slotCount = basis == null ? 0 : basis.slotCount();
    int regionCount = recolor == null ? 0 : recolor.regionCount();
    // The initial capacity is only a size estimate of 256 chars of fixed text plus about 48 per
    // slot and 160 per region; the builder still grows if the output is longer.
    StringBuilder out = new StringBuilder(256 + slotCount * 48 + regionCount * 160);
    // A feature is available only when no blocking bits are set and it has something to offer:
    // morph needs at least one slot, makeup at least one region, and softlight a loaded layer.
    out.append("{\"v\":1,\"morph\":{\"available\":").append(morph == 0 && slotCount > 0).append(",\"reasons\":");
    appendReasons(out, morph, details);
    out.append(",\"slots\":[");
    for (int i = 0; i < slotCount; i++) {
      if (i > 0) out.append(',');
      out.append("{\"id\":");
      appendString(out, basis.slotId(i));
      out.append(",\"min\":");
      appendNumber(out, basis.slotMin(i));
      out.append(",\"max\":");
      appendNumber(out, basis.slotMax(i));
      out.append('}');
    }
    out.append("]},\"makeup\":{\"available\":").append(makeup == 0 && regionCount > 0).append(",\"reasons\":");
    appendReasons(out, makeup, makeupDetails);
    out.append(",\"regions\":[");
    for (int r = 0; r < regionCount; r++) {
      if (r > 0) out.append(',');
      out.append("{\"key\":");
      appendString(out, recolor.regionKey(r));
      out.append(",\"finishes\":[");
      boolean first = true;
      // Only finishes allowed for this region are listed. The first flag tracks the comma, because
      // skipped indices make f unusable for that.
      for (int f = 0; f < recolor.finishCount(); f++) {
        if (!recolor.isFinishAllowed(r, f)) continue;
        if (!first) out.append(',');
        appendString(out, recolor.finishName(f));
        first = false;
      }
      out.append("],\"presets\":[");
      for (int p = 0; p < recolor.presetCount(r); p++) {
        if (p > 0) out.append(',');
        appendString(out, recolor.preset(r, p));
      }
      out.append("]}");
    }
    out.append("]},\"softlight\":{\"available\":").append(softlight == 0 && in.softlight != null).append(",\"reasons\":");
    appendReasons(out, softlight, softlightDetails);
    out.append("},\"skin\":{\"available\":").append(skin == 0).append(",\"reasons\":");
    appendReasons(out, skin, skinDetails);
    out.append('}');
    // The score object goes after skin and before the closing brace, and it is left out entirely
    // when there is nothing to report.
    appendScore(out, in.scoreLookup);
    out.append('}');
    return out.toString();
  }

  // Gate state: 1 = passed, 2 = failed, anything else = still loading.
  private static int gateReasons(Input in, String[] details) {
    if (in.gateState == 1) return 0;
    if (in.gateState != 2) return LOADING;
    // Only a failed gate carries specific codes. disabled has no detail, while gpu and gpu_unknown
    // become passthrough with a detail. Any other reason becomes degraded with that reason as its
    // detail; a null reason leaves no detail, because appendReasons skips null entries.
    if ("disabled".equals(in.gateFailReason)) return DISABLED;
    if ("gpu".equals(in.gateFailReason)) return withDetail(PASSTHROUGH, "weak_gpu", details);
    if ("gpu_unknown".equals(in.gateFailReason)) return withDetail(PASSTHROUGH, "gpu_unknown", details);
    return withDetail(DEGRADED, in.gateFailReason, details);
  }

  /**
   * Computes reasons that block morph, makeup and softlight alike. GL state 1 means supported, 2
   * means unsupported with a reason, and any other value means still loading. The detector checks
   * stop at the first failing condition, in order: absent, context failure, zero vertices, unknown
   * count (loading), then a vertex count that differs from the basis.
   */
  private static int sharedReasons(Input in, String[] details) {
    int reasons = in.passthrough ? withDetail(PASSTHROUGH, "passthrough_mode", details) : 0;
    if (in.glState == 2)
      reasons |= withDetail(GL, in.glUnsupportedReason, details);
    else if (in.glState != 1)
      reasons |= LOADING;

    if (!in.detectorPresent)
      reasons |= withDetail(DETECTOR, "no_detector", details);
    else if (in.detectorContextFailed)
      reasons |= withDetail(DETECTOR, "context_failed", details);
    else if (in.detectorVertexCount == 0)
      reasons |= withDetail(DETECTOR, "no_mesh", details);
    else if (in.detectorVertexCount < 0)
      reasons |= LOADING;
    else if (in.basis != null && in.detectorVertexCount != in.basis.vertexCount())
      reasons |= withDetail(DETECTOR, "vertex_mismatch", details);

    if (in.protocol) reasons |= PROTOCOL;
    return reasons;
  }

  /**
   * Tells not yet tried (loading, no detail) apart from tried but absent (asset with the given
   * detail); a successful load contributes nothing.
   */
  private static int loadReasons(boolean attempted, boolean present, String detail, String[] details) {
    if (!attempted) return LOADING;
    return present ? 0 : withDetail(ASSET, detail, details);
  }

  private static int morphAssetReasons(Input in, String[] details) {
    return loadReasons(in.basisAttempted, in.basis != null, "basis", details);
  }

  /**
   * Returns true when every region with mask kind 1 names an atlas channel present in the header.
   * Regions of other kinds are not checked, and zero regions give true.
   */
  private static boolean hasAtlasChannels(BertyRecolor recolor, Set<String> channels) {
    for (int i = 0; i < recolor.regionCount(); i++)
      if (recolor.maskKind(i) == 1 && !channels.contains(recolor.atlasName(i))) return false;
    return true;
  }

  private static int makeupAssetReasons(Input in, String[] details) {
    // The operands are evaluated left to right and ASSET keeps only its first detail, so when
    // recolor and mask both fail the report shows the detail recolor.
    int reasons = loadReasons(in.recolorAttempted, in.recolor != null, "recolor", details)
        | loadReasons(in.maskChecked, in.maskValid, "mask", details)
        | loadReasons(in.atlasHeaderRead, in.atlasHeaderChannels != null, "atlas_header", details);
    if (in.recolor != null && in.atlasHeaderChannels != null && !hasAtlasChannels(in.recolor, in.atlasHeaderChannels))
      reasons |= withDetail(ASSET, "atlas_channels", details);
    // An atlas load failure counts only after loading was attempted, and before that it adds no
    // loading bit.
    if (in.atlasLoadAttempted && !in.atlasLoaded) reasons |= withDetail(ASSET, "atlas_load", details);
    return reasons;
  }

  private static int softlightAssetReasons(Input in, String[] details) {
    int reasons = loadReasons(in.softlightAttempted, in.softlight != null, "softlight", details);
    // Checked only when the detector count is known and positive, so a pending or empty mesh,
    // which sharedReasons already reports, is not also reported as a mismatch.
    if (in.softlight != null && in.detectorVertexCount > 0 && in.detectorVertexCount != in.softlight.vertexCount())
      reasons |= withDetail(DETECTOR, "vertex_mismatch", details);
    return reasons;
  }

  /**
   * Maps a single-bit code to its array index (for example, GL = 1 << 3 gives index 3) and records
   * the detail only if none is set yet, so the first detail for a code wins. It returns bit so
   * calls can be OR-ed into a mask.
   */
  private static int withDetail(int bit, String detail, String[] details) {
    int index = Integer.numberOfTrailingZeros(bit);
    if (details[index] == null) details[index] = detail;
    return bit;
  }

  /**
   * Writes reasons in CODES order, not in the order they were found. For example, the mask GL |
   * ASSET emits gl before asset, each with its recover value and, if one was recorded, its detail.
   */
  private static void appendReasons(StringBuilder out, int reasons, String[] details) {
    boolean first = true;
    out.append('[');
    for (int i = 0; i < CODES.length; i++) {
      int bit = 1 << i;
      if ((reasons & bit) == 0) continue;
      if (!first) out.append(',');
      first = false;
      out.append("{\"code\":\"").append(CODES[i]).append("\",\"recover\":\"").append(RECOVERS[i]).append('"');
      if (details[i] != null) {
        out.append(",\"detail\":");
        appendString(out, details[i]);
      }
      out.append('}');
    }
    out.append(']');
  }

  private static void appendScore(StringBuilder out, BertyDeviceGate.ScoreLookup lookup) {
    if (lookup == null || lookup.attempts.length == 0) return;
    out.append(",\"score\":{\"startedAt\":").append(lookup.startedAtMs).append(",\"attempts\":[");
    for (int i = 0; i < lookup.attempts.length; i++) {
      BertyDeviceGate.ScoreAttempt attempt = lookup.attempts[i];
      if (i > 0) out.append(',');
      out.append("{\"attempt\":").append(attempt.attempt).append(",\"ok\":").append(attempt.ok).append(",\"error\":");
      appendNullableString(out, attempt.error);
      out.append(",\"cause\":");
      appendNullableString(out, attempt.cause);
      // A negative status means there is no status and is written as null.
      out.append(",\"status\":").append(attempt.status < 0 ? "null" : Integer.toString(attempt.status)).append(",\"ms\":")
          .append(attempt.ms).append(",\"transport\":");
      appendNullableString(out, attempt.transport);
      out.append('}');
    }
    out.append("]}");
  }

  private static void appendNullableString(StringBuilder out, String value) {
    if (value == null)
      out.append("null");
    else
      appendString(out, value);
  }

  /**
   * JSON has no literal for NaN or infinity, so such values are written as 0.
   */
  private static void appendNumber(StringBuilder out, float value) {
    if (Float.isNaN(value) || Float.isInfinite(value))
      out.append('0');
    else
      out.append(Float.toString(value));
  }

  private static void appendString(StringBuilder out, String value) {
    out.append('"');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '"':
          out.append("\\\"");
          break;
        case '\\':
          out.append("\\\\");
          break;
        case '\b':
          out.append("\\b");
          break;
        case '\f':
          out.append("\\f");
          break;
        case '\n':
          out.append("\\n");
          break;
        case '\r':
          out.append("\\r");
          break;
        case '\t':
          out.append("\\t");
          break;
        default:
          if (c < 0x20) out.append("\\u00").append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xF, 16));
          else out.append(c);
          break;
      }
    }
    out.append('"');
  }
}
