package bridge;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.bridge2.MediaPicker;

/**
 * Streams a picked file to the page for requestReadFileData: blocks of blockSize bytes go out as
 * AndroidHandler.OnReadFileData(reqId, seq, 'base64') with seq counting from 0; the page knows
 * the size from the file handle it was given. A failure answers (reqId, -1, null).
 * cancelRequestReadFileData sets cancelled, after which no further block is sent. The thread takes
 * itself out of the picker's resultCache when it ends.
 */
public final class FileReadThread extends Thread {

    public final MediaPicker picker;
    public final int reqId;
    public final int blockSize;
    public final InputStream input;
    public final File file;
    public volatile boolean cancelled = false;

    public FileReadThread(MediaPicker picker, int reqId, int blockSize, InputStream input) {
        super("[BMD] FileRead " + reqId);
        this.picker = picker;
        this.reqId = reqId;
        this.blockSize = blockSize;
        this.input = input;
        this.file = null;
    }

    public FileReadThread(MediaPicker picker, int reqId, int blockSize, File file) {
        super("[BMD] FileRead " + reqId);
        this.picker = picker;
        this.reqId = reqId;
        this.blockSize = blockSize;
        this.input = null;
        this.file = file;
    }

    @Override
    public void run() {
        InputStream in = this.input;
        try {
            if (in == null) {
                in = new FileInputStream(this.file);
            }
            byte[] buffer = new byte[this.blockSize];
            int seq = 0;
            while (!this.cancelled) {
                // Fill the whole block unless the stream ends, so every block but the last has
                // exactly blockSize bytes.
                int filled = 0;
                int n;
                while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) > 0) {
                    filled += n;
                }
                if (filled == 0 || this.cancelled) {
                    break;
                }
                MediaPicker.reportReadFileData(this.reqId, seq++, Base64.encodeToString(buffer, 0, filled, Base64.NO_WRAP));
                if (filled < buffer.length) {
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (!this.cancelled) {
                MediaPicker.reportReadFileData(this.reqId, -1, null);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignore) {
                }
            }
            this.picker.resultCache.remove(this.reqId, this);
        }
    }
}
