/*
 * Wraps a WebRTC VideoFrame: the constructor retains it, converts its buffer to I420 and copies
 * size, rotation, timestamp, plane buffers and strides into public fields. release frees both the
 * I420 buffer and the frame once, with finalize as a fallback, while releaseFrame frees only the
 * frame and keeps the I420 data.
 */
package app.webrtc;

import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

import app.listeners.MediaUtils;

public final class I420Frame {
	
	public static int constructFailures = 0;
	public boolean released = false;
	public VideoFrame.I420Buffer i420Buffer = null;
	public int width = 0, height = 0, rotation = 0;
	public long timestampNs = 0L;
	public ByteBuffer dataY = null;
	public ByteBuffer dataU = null;
	public ByteBuffer[] planes = null;
	public int strideY = 0;
	public int strideU = 0;
	public int[] strides = null;
	public VideoFrame frame;
	
	public I420Frame(VideoFrame videoFrame) {
		frame = videoFrame;
		videoFrame.retain();
		try {
			VideoFrame.Buffer b = videoFrame.getBuffer();
			i420Buffer = b.toI420();
		} catch (Throwable error) {
			videoFrame.release();
			int count = ++constructFailures;
			if (count == 10)
				MediaUtils.logException(error);
			throw error;
		}
		VideoFrame.I420Buffer buffer = i420Buffer;
		width = buffer.getWidth();
		height = i420Buffer.getHeight();
		rotation = videoFrame.getRotation();
		timestampNs = videoFrame.getTimestampNs();
		dataY = buffer.getDataY();
		dataU = buffer.getDataU();
		ByteBuffer dataV = buffer.getDataV();
		// The V plane and its stride are kept only in the planes and strides arrays, which are
		// ordered Y, U, V.
		planes = new ByteBuffer[] { dataY, dataU, dataV };
		strideY = buffer.getStrideY();
		strideU = buffer.getStrideU();
		int strideV = buffer.getStrideV();
		strides = new int[] { strideY, strideU, strideV };
	}
	
	public final void release() {
		// This unlocked fast check is repeated under the lock, so that concurrent callers reset
		// only once.
		if (released)
			return;
		synchronized (this) {
			if (!released) {
				released = true;
				reset();
			}
		}

	}
	
	public final synchronized void releaseFrame() {
		if (released)
			return;
		VideoFrame videoFrame = frame;
		if (videoFrame != null) {
			videoFrame.release();
			frame = null;
		}

	}
	
	public final void reset() {
		width = 0;
		height = 0;
		rotation = 0;
		timestampNs = 0L;
		dataY = null;
		dataU = null;
		planes = null;
		strideY = 0;
		strideU = 0;
		strides = null;
		VideoFrame.Buffer buffer = i420Buffer;
		if (buffer != null) {
			buffer.release();
			i420Buffer = null;
		}
		VideoFrame videoFrame = frame;
		if (videoFrame != null) {
			videoFrame.release();
			frame = null;
		}

	}
	
	@Override
	public final void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}
}
