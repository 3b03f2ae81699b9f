package com.fenriro.sdk.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.encoding.sync.IEncoderSync;
import com.fenriro.sdk.internal.encoding.m_2;
import com.fenriro.sdk.internal.encoding.o_2;

import java.io.IOException;
import java.nio.ByteBuffer;

import l4.b_2;

@Keep
public class MediaMuxerWrapperExternalAudio extends m_2 {
    /**
     * Constructor
     *
     * @param encoder_config configuration of final video
     * @param listener       encoder listener
     * @param output_path    filename to save mp4 record
     * @param sync           handler to sync encoders
     */
    public MediaMuxerWrapperExternalAudio(b_2 encoder_config, o_2 listener,
                                   @NonNull String output_path, IEncoderSync sync, long startTime,
                                   float timeScale, int sampleRate, int channelCount, MediaFormat videoFormat,
                                   MediaFormat audioFormat) throws IOException {
        // The literal 3 is passed through to the base constructor, together with the timing and
        // audio arguments.
        super(encoder_config, listener, output_path, 3, sync, startTime, timeScale, sampleRate, channelCount, videoFormat, audioFormat);
    }

    /**
     * Writes an external audio sample; nothing is written until the muxer has started.
     */
    @Keep
    public synchronized boolean writeAudioSampleData(@NonNull ByteBuffer byteBuf, @NonNull MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before the muxer starts are dropped, not buffered. The false return
        // is the caller's only sign of this.
        if (mStartedCount > 0) {
            mMediaMuxer.writeSampleData(mExternalAudioTrackIndex, byteBuf, bufferInfo);
            // This is updated only after a write, so it always holds the timestamp of the last
            // sample actually written.
            mAudioPresentationTimeUsLast = bufferInfo.presentationTimeUs;
            return true;
        }
        return false;
    }

}
