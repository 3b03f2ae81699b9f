package video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import app.bridge2.DebugLog;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import vixr.bermuda.MyApplication;

/**
 * Cuts a part out of an mp4 video for the page (trimVideoWithInputFile, trimVideoWithBase64).
 * The input is first copied into a work folder in the cache; trim then copies the samples from
 * startMs to endMs of every audio and video track into the output without re-encoding, starting at
 * the key frame at or before startMs. Progress goes to the page as
 * AndroidHandler.OnTrimVideoProgress(id, fraction) and a failure as
 * AndroidHandler.OnTrimVideoError(id); id is the number the page passed. The shared instance is
 * SharedHolder.holder; callers hold its lock while they set it up.
 */
public final class VideoTrimmer {

    private static final String WORK_DIR = "trim";

    /** Name of the picked video without its extension; the output is named after it. */
    public String outputName;

    public VideoTrimmer() {
    }

    private static File workDir() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return new File(context.getCacheDir(), WORK_DIR);
    }

    /** Empties the work folder (a new trim drops the files of the last one) and creates it. */
    public static void resetWorkDir() {
        File dir = workDir();
        if (dir == null) {
            return;
        }
        MediaUtils.deleteRecursively(dir);
        dir.mkdirs();
    }

    /** Copies the file at path into the work folder; the copy's path, or null on failure. */
    public static String copyInput(String path) {
        File dir = workDir();
        if (dir == null || path == null) {
            return null;
        }
        File target = new File(dir, "input.mp4");
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            if (MediaUtils.copyStream(in, out) < 0) {
                return null;
            }
            return target.getPath();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a base64 video (a data: URI or bare base64) into the work folder and names the output
     * after it; the file's path, or null when the data can't be decoded or written.
     */
    public final String decodeToFile(String data) {
        File dir = workDir();
        if (dir == null || data == null) {
            return null;
        }
        try {
            int comma = data.indexOf(',');
            String encoded = data.startsWith("data:") && comma >= 0 ? data.substring(comma + 1) : data;
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            if (bytes.length == 0) {
                return null;
            }
            File target = new File(dir, "input.mp4");
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(bytes);
            }
            this.outputName = "video_" + System.currentTimeMillis();
            return target.getPath();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /** Where the trimmed video goes: the work folder, named after outputName. */
    public final String outputPath() {
        File dir = workDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, this.outputName + "_trim.mp4").getPath();
    }

    /** Starts the cut on the pool; see the class comment for what the page hears. */
    public final void trim(int id, long startMs, long endMs, String inputPath, String outputPath) {
        SharedPools.pool.execute(() -> {
            if (!cut(id, startMs, endMs, inputPath, outputPath)) {
                DebugLog.log.runScript("AndroidHandler.OnTrimVideoError(" + id + ")", true);
            }
        }, "[BMD] VideoTrimmer");
    }

    private static void reportProgress(int id, double progress) {
        DebugLog.log.runScript(String.format(Locale.US, "AndroidHandler.OnTrimVideoProgress(%d, %f)", id, progress), true);
    }

    private static boolean cut(int id, long startMs, long endMs, String inputPath, String outputPath) {
        if (inputPath == null || outputPath == null || startMs < 0L || endMs <= startMs) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(inputPath);
            int trackCount = extractor.getTrackCount();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] targets = new int[trackCount];
            int maxSize = 1024 * 1024;
            int selected = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                targets[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                targets[i] = muxer.addTrack(format);
                selected++;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (selected == 0) {
                return false;
            }
            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1L;
            int lastPercent = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && targets[track] >= 0) {
                    if (firstUs < 0L) {
                        firstUs = timeUs;
                    }
                    info.presentationTimeUs = timeUs - firstUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(targets[track], buffer, info);
                }
                int percent = (int) (100L * Math.max(0L, timeUs - startUs) / (endUs - startUs));
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    reportProgress(id, percent / 100.0);
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            if (firstUs < 0L) {
                return false;
            }
            muxer.stop();
            started = false;
            reportProgress(id, 1.0);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } catch (Throwable ignore) {
                }
                try {
                    muxer.release();
                } catch (Throwable ignore) {
                }
            }
        }
    }
}
