package detector;

import android.content.Context;

import app.listeners.MediaUtils;
import app.listeners.ModelSettings;
import app.listeners.ResourceInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import vixr.bermuda.MyApplication;

/**
 * The detector's model options (ModelConfig.options). animation.core.TaskRunnable kind 2 fills
 * modelPath and modelInfo on a pool thread and then sets loaded under this object's monitor.
 */
public final class ModelOptions {
    public boolean enabled;
    public String tag;
    public ModelSettings settings;
    public String modelPath;
    public ResourceInfo modelInfo;
    public boolean loaded;

    /**
     * Waits until the model has been looked up, then reads the downloaded model file when
     * modelInfo prefers it, else the bundled raw resource. Returns null when no model was found
     * or it can't be read.
     */
    public ByteBuffer getBuffer() {
        synchronized (this) {
            while (!this.loaded) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        ResourceInfo info = this.modelInfo;
        if (info == null) {
            return null;
        }
        try {
            if (info.isAnimated) {
                try (InputStream inputStream = new FileInputStream(this.modelPath)) {
                    return readModel(inputStream, (int) info.totalLength);
                }
            }
            Context appContext = MyApplication.getAppContext();
            if (appContext == null || info.resourceId == 0) {
                return null;
            }
            try (InputStream inputStream = appContext.getResources().openRawResource(info.resourceId)) {
                return readModel(inputStream, (int) info.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ByteBuffer readModel(InputStream inputStream, int size) {
        ByteBuffer buffer = MediaUtils.readToByteBuffer(inputStream, size);
        // An empty buffer means the read failed or overflowed.
        if (buffer.position() == 0) {
            return null;
        }
        buffer.rewind();
        return buffer;
    }
}
