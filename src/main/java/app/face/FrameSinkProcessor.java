package app.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import face.gesture.GestureTracker;
import geometry.ImageTransform;
import vixr.bermuda.MyApplication;

/**
 * The sticker scene of one sink key of a layer ("sticker" or "actionSticker"): the sprites of the
 * sticker named stickerName, following the layer's face source. animation.core.TaskRunnable kind 5
 * finds the sticker's .json (bundled assets sticker/<name>/ first, then the external
 * files/sticker/<name>/) and hands its text to applySticker; draw runs on the GL thread.
 */
public final class FrameSinkProcessor {
    public final String sinkKey;
    public final GestureTracker gestureTracker;
    public final Context context;
    public final AssetManager assets;
    public String stickerName;
    public boolean fromAssets;
    public String stickerDir;
    public String configPath;
    public boolean released;
    public boolean paused;
    /**
     * The sprites of the applied sticker, in the order of its config. Locked on this processor.
     */
    public final ArrayList sprites;
    /**
     * Sprites taken off by clearSticker or a new sticker. Their GL resources are freed on the GL
     * thread, by the next draw or by release.
     */
    public final ArrayList retired;

    public FrameSinkProcessor(String sinkKey, GestureTracker faceSource) {
        this.sinkKey = sinkKey;
        this.gestureTracker = faceSource;
        this.context = MyApplication.getAppContext();
        this.assets = this.context == null ? null : this.context.getAssets();
        this.stickerName = null;
        this.fromAssets = false;
        this.stickerDir = null;
        this.configPath = null;
        this.released = false;
        this.paused = false;
        this.sprites = new ArrayList();
        this.retired = new ArrayList();
    }

    /**
     * Parses the sticker's config: one sprite object, or an array of them, each read by
     * StickerConfig.fromJson. drawType FACE_SKIN / FACE_SKIN_EX gives a mesh sprite, a BACKGROUND
     * sprite the full-frame quad, any other a quad on its face landmark. Each sprite's bitmaps are
     * loaded from resourceName in dir. Replaces the sprites of a sticker applied before.
     */
    public void applySticker(String json, String dir) throws Exception {
        String text = json.trim();
        ArrayList items = new ArrayList();
        if (text.startsWith("[")) {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getJSONObject(i));
            }
        } else {
            items.add(new JSONObject(text));
        }
        ArrayList created = new ArrayList();
        for (Object item : items) {
            StickerConfig config = StickerConfig.fromJson((JSONObject) item);
            if (config == null || config.resourceName == null) {
                continue;
            }
            BaseSprite sprite;
            if (config.drawType != null && (config.drawType.equalsIgnoreCase("FACE_SKIN") || config.drawType.equalsIgnoreCase("FACE_SKIN_EX"))) {
                sprite = new FaceMeshSprite(this, config);
            } else if (config.background) {
                sprite = new AnchoredSprite(this, config);
            } else {
                sprite = new FaceOverlay(this, config);
            }
            loadBitmaps(sprite, dir, config.frameCount);
            created.add(sprite);
        }
        synchronized (this) {
            retireSprites();
            this.sprites.addAll(created);
        }
    }

    /**
     * resourceName names an image file in dir, or a folder in dir (an unpacked .zip) whose images
     * are the animation frames in name order; at most frameCount frames are kept.
     */
    public void loadBitmaps(BaseSprite sprite, String dir, int frameCount) throws Exception {
        String path = dir + "/" + sprite.resourceName;
        ArrayList files = new ArrayList();
        if (this.fromAssets) {
            String[] listed = this.assets.list(path);
            if (listed != null && listed.length > 0) {
                Arrays.sort(listed);
                for (String name : listed) {
                    files.add(path + "/" + name);
                }
            } else {
                files.add(path);
            }
        } else {
            File file = new File(path);
            String[] listed = file.isDirectory() ? file.list() : null;
            if (listed != null) {
                Arrays.sort(listed);
                for (String name : listed) {
                    files.add(path + "/" + name);
                }
            } else {
                files.add(path);
            }
        }
        int count = 0;
        for (Object file : files) {
            if (frameCount > 0 && count >= frameCount) {
                break;
            }
            String name = (String) file;
            if (!(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"))) {
                continue;
            }
            try (InputStream stream = this.fromAssets ? this.assets.open(name) : new FileInputStream(name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null) {
                    sprite.addBitmap(bitmap);
                    count++;
                }
            }
        }
    }

    /**
     * GL thread: uploads queued bitmaps and draws every sprite. Nothing is drawn while paused or
     * after release.
     */
    public synchronized void draw(ImageTransform viewTransform, boolean mirrored, long time) {
        releaseRetired();
        if (this.released || this.paused) {
            return;
        }
        for (Object item : this.sprites) {
            BaseSprite sprite = (BaseSprite) item;
            if (sprite.program == null) {
                sprite.initProgram();
            }
            if (sprite.vertexBuffer == null) {
                sprite.allocateBuffers();
            }
            sprite.uploadTextures();
            sprite.draw(viewTransform, mirrored, time);
        }
    }

    public synchronized void pauseSticker() {
        this.paused = true;
    }

    public synchronized void resumeSticker() {
        this.paused = false;
    }

    /**
     * Drops the sprites of the applied sticker.
     */
    public synchronized void clearSticker() {
        retireSprites();
    }

    private void retireSprites() {
        this.retired.addAll(this.sprites);
        this.sprites.clear();
    }

    private void releaseRetired() {
        for (Object item : this.retired) {
            ((BaseSprite) item).release();
        }
        this.retired.clear();
    }

    /**
     * GL thread (LayerTask, ReleaseTask). A sticker still loading is cleared when its load ends.
     */
    public synchronized void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        retireSprites();
        releaseRetired();
    }
}
