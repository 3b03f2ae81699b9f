package androidx.activity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.json.JSONObject;

import app.bridge2.AppStorage;
import app.bridge2.DebugLog;
import app.listeners.MediaUtils;

/**
 * App code the shrinker put in this package: a pool job on the "[BMD] AppStorage" lane. Only kind
 * 2 is created (getItemAppStorage): read the stored item key, written by ImageSaveTask mode 0 as
 * an 8-byte big-endian CRC32 header and the value in US-ASCII, and answer
 * AndroidHandler.OnAppStorageRead(reqId, 'value'). A missing, short or damaged file answers null,
 * and a damaged one is removed.
 */
public final class AppStorageReadTask implements Runnable {

    public final int kind;
    public final AppStorage storage;
    public final String key;
    public final int reqId;

    public AppStorageReadTask(AppStorage storage, String key, int reqId, int kind) {
        this.kind = kind;
        this.storage = storage;
        this.key = key;
        this.reqId = reqId;
    }

    @Override
    public final void run() {
        AppStorage storage = this.storage;
        String value = null;
        boolean damaged = false;
        try (InputStream in = storage.context.openFileInput(this.key)) {
            byte[] bytes = MediaUtils.readAllBytes(in);
            if (bytes.length < 8) {
                damaged = true;
            } else {
                long stored = 0L;
                for (int i = 0; i < 8; i++) {
                    stored = (stored << 8) | (bytes[i] & 0xFFL);
                }
                long actual;
                // The handler's CRC32 is shared with the writer, so it is used under its lock.
                synchronized (storage.lock) {
                    CRC32 crc = storage.checksum;
                    crc.reset();
                    crc.update(bytes, 8, bytes.length - 8);
                    actual = crc.getValue();
                }
                if (actual == stored) {
                    value = new String(bytes, 8, bytes.length - 8, StandardCharsets.US_ASCII);
                } else {
                    damaged = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (damaged) {
            storage.remove(this.key);
        }
        if (value == null) {
            DebugLog.log.runScript("AndroidHandler.OnAppStorageRead(" + this.reqId + ", null)", false);
            return;
        }
        DebugLog.log.runScript("AndroidHandler.OnAppStorageRead(" + this.reqId + ", " + JSONObject.quote(value) + ")", false);
    }
}
