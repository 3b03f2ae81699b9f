/*
 * Parses one sticker's JSON description into a StickerConfig, filling a default for each key that
 * is absent. fromJson returns null instead of throwing in four cases: a null object, a
 * faceLocationType with no entry in FaceState.LANDMARKS, drawType FACE_DISTORTION, and any failure
 * while reading or parsing a value.
 */
package app.face;

import org.json.JSONObject;

public final class StickerConfig {
    public String resourceName;
    public String drawType;
    public String faceLocationType;
    public String triggerType;
    public String anchorType;
    public int frameCount;
    public float scale;
    public float translateX;
    public float translateY;
    public float[] faceVertices;
    public FaceState template;
    public Boolean flipHorizontally;
    public int fps;
    public boolean background;

    public static StickerConfig fromJson(JSONObject json) {
        StickerConfig config = new StickerConfig();
        config.drawType = null;
        config.background = false;
        config.scale = 1.0f;
        config.translateX = 0.0f;
        config.translateY = 0.0f;
        config.fps = 30;
        config.template = null;
        config.faceLocationType = null;
        config.faceVertices = null;
        config.resourceName = null;
        config.frameCount = 1;
        config.triggerType = "FACE_DETECT";
        config.anchorType = null;
        config.flipHorizontally = false;

        // Defaults are set before the null check, so they only matter for keys missing from a
        // non-null object.
        try {
        	if (json == null) return null;
            // Several keys, such as id, are read and their values dropped. A failing read still
            // lands in the catch and yields null.
            if (json.has("id")) {
            	json.getString("id");
            }
            config.faceLocationType = "FACE";
            if (json.has("faceLocationType")) {
                config.faceLocationType = json.getString("faceLocationType");
            }
            if (json.has("anchorType")) {
                config.anchorType = json.getString("anchorType");
            }
            // Each config gets its own FaceState, built from the spec found in LANDMARKS. The
            // location "FACE" applies when the key is absent.
            LandmarkSpec landmarkSpec = (LandmarkSpec) FaceState.LANDMARKS.get(config.faceLocationType);
            config.template = landmarkSpec == null ? null : new FaceState(landmarkSpec);
            if (config.template == null) return null;
            if (json.has("faceVertices")) {
                // Comma-separated floats: "0.1,0.5,0.9" becomes {0.1, 0.5, 0.9}. An entry that is
                // not a number, including an empty one, makes parseFloat throw, and the whole
                // config becomes null. A string of only commas splits to no entries and leaves
                // faceVertices null.
                String[] stringArray = json.getString("faceVertices").split(",");
                if (stringArray.length != 0) {
                    config.faceVertices = new float[stringArray.length];
                    int index = 0;
                    for (String str: stringArray) {
                        config.faceVertices[index++] = Float.parseFloat(str);
                    }
                }
            }
            if (json.has("frameCount")) {
                config.frameCount = json.getInt("frameCount");
            }
            if (json.has("drawType")) {
                config.drawType = json.getString("drawType");
                // Matching ignores case, so "background" also sets background. Any other drawType
                // is kept as given.
                if (config.drawType.equalsIgnoreCase("BACKGROUND")) {
                    config.background = true;
                } else if (config.drawType.equalsIgnoreCase("FACE_DISTORTION")) {
                    return null;
                }
            }
            if (json.has("aspectRatio")) {
            	json.getString("aspectRatio");
            }
            if (json.has("triggerType")) {
                config.triggerType = json.getString("triggerType");
            }
            if (json.has("resourceType")) {
            	json.getString("resourceType");
            }
            if (json.has("scale")) {
                config.scale = (float) json.getDouble("scale");
            }
            if (json.has("translateX")) {
                config.translateX = (float) json.getDouble("translateX");
            }
            if (json.has("translateY")) {
                config.translateY = (float) json.getDouble("translateY");
            }
            if (json.has("translateZ")) {
            	json.getDouble("translateZ");
            }
            if (json.has("fps")) {
                config.fps = json.getInt("fps");
                // A zero fps becomes 1; other values are kept as given.
                if (config.fps == 0) config.fps = 1;
            }
            if (json.has("blendType")) {
            	json.getString("blendType");
            }
            if (json.has("flipHorizontally")) {
                config.flipHorizontally = json.getBoolean("flipHorizontally");
            }
            if (json.has("resourceName")) {
                // Every ".zip" occurrence is removed, so "hat.zip" becomes "hat".
                config.resourceName = json.getString("resourceName").replace(".zip", "");
            }
            return config;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }
}
