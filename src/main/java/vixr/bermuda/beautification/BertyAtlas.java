package vixr.bermuda.beautification;

import android.content.Context;
import android.os.SystemClock;

import app.bridge2.InitTask;

import java.util.Collections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CheckLog;

import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

import util.MalformedFile;

import app.listeners.SharedPools;

/*
* The makeup atlas, loaded lazily the first time that a caller needs it.
*
* The atlas is stored as one KTX1 file holding a 1024x1024 RGBA8 texture.
* Its "bertyMakeupChannels" key/value entry maps each mask name to one of
* the r, g, b or a channels. The UVs come from the average head model OBJ.
*
* The KTX1 layout:
*
*     offset  bytes  field
*       0       12   identifier     AB 4B 54 58 20 31 31 BB 0D 0A 1A 0A
*      12        4   endianness     0x04030201, so the stream is little-endian
*      16        4   glType          5121, UNSIGNED_BYTE
*      20        4   glTypeSize      1
*      24        4   glFormat        6408, GL_RGBA
*      28        4   glInternalFormat 32856, GL_RGBA8
*      32        4   glBaseInternalFormat 6408
*      36        4   pixelWidth      1024
*      40        4   pixelHeight     1024
*      44        4   pixelDepth      0
*      48        4   numberOfArrayElements 0
*      52        4   numberOfFaces   1
*      56        4   numberOfMipmapLevels 1
*      60        4   bytesOfKeyValueData
*                     then the key/values, each padded to a 4-byte multiple;
*      ....      image: a uint32 imageSize, then the RGBA8 texels, and nothing after them.
*
* Each key/value entry is prefixed with its own length.
*/
public final class BertyAtlas {
	// The length, in texels, of each side of the square atlas.
	public static final int SIZE = 1024;

	public static final String ASSET_PATH = "berty/makeup.ktx";

	private static final String CHANNELS_KEY = "bertyMakeupChannels";

	private static final String CHANNEL_LETTERS = "rgba";
	private static final int GL_RGBA = 0x1908;
	private static final int GL_RGBA8 = 0x8058;
	private static final int GL_UNSIGNED_BYTE = 0x1401;
	/**
	 * 1024 * 1024 * 4 = 4,194,304 bytes, one byte per channel.
	 */
	private static final int IMAGE_BYTES = SIZE * SIZE * 4;
	private static final int KTX_ENDIANNESS = 0x04030201;
	/**
	 * The 12-byte identifier plus 13 uint32 fields.
	 */
	private static final int KTX_HEADER_BYTES = 64;
	private static final byte[] KTX_IDENTIFIER = {
			(byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB,
			'\r', '\n', (byte) 0x1A, '\n'
	};

	// The read buffer size.
	private static final int READ_CHUNK = 64 * 1024;
	private static final String TAG = "[BMD] BertyAtlas";

	private static volatile BertyAtlas sInstance;

	/**
	 * Set only after sInstance is written, so a caller that sees true also sees the result. A null
	 * result after an attempt is final.
	 */
	private static volatile boolean sLoadAttempted;
	private static volatile Runnable sLoadListener;

	// Guards the load, which has to happen at most once.
	private static final Object LOCK = new Object();

	private final Map<String, Integer> mChannels;
	private final Set<String> mChannelNames;

	private final ByteBuffer mTexels;
	private final float[] mUvs;

	/**
	 * Double-checked load: at most one thread ever calls load(), even when the load failed.
	 */
	public static BertyAtlas get() {
		if (!sLoadAttempted) {
			boolean wasAttempted = false;
			synchronized (LOCK) {
				if (!sLoadAttempted) {
					SystemClock.elapsedRealtime();
					sInstance = load();
					sLoadAttempted = true;
					wasAttempted = true;
				}
			}

			// The listener runs outside the lock, and only on the thread that did the load, so it
			// cannot hold up other callers.
			if (wasAttempted) {
				Runnable listener = sLoadListener;
				if (listener != null) {
					listener.run();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns null when there is no application context or when any read or parse fails. This
	 * includes running out of memory for the direct texel buffer.
	 */
	private static BertyAtlas load() {
		final Context context = MyApplication.getAppContext();
		if (context == null) {
			return null;
		}

		try (InputStream atlas = context.getAssets().open(ASSET_PATH);
			 InputStream uvs = context.getResources().openRawResource(R.raw.average_head_model)) {
			return parse(atlas, uvs);
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Assembles little-endian bytes into a long, so a set top bit stays positive. For example, FF
	 * FF FF FF gives 4294967295, not -1.
	 */
	private static long readUint32(byte[] b, int at) {
		return (b[at] & 0xFFL)
				| (b[at + 1] & 0xFFL) << 8
				| (b[at + 2] & 0xFFL) << 16
				| (b[at + 3] & 0xFFL) << 24;
	}

	private BertyAtlas(ByteBuffer texels, Map<String, Integer> channels, float[] uvs) {
		mTexels = texels;
		mChannels = channels;
		// A read-only view in header entry order, because the map built by readHeader is a
		// LinkedHashMap.
		mChannelNames = Collections.unmodifiableSet(channels.keySet());
		mUvs = uvs;
	}

	// The channel that a mask is stored in, as 0 for red through 3 for alpha,
	// or -1 if the atlas has no such mask.
	public int channel(String maskName) {
		Integer channel = mChannels.get(maskName);
		return channel == null ? -1 : channel;
	}

	// The names of the masks that this atlas carries, read from its header.
	public Set<String> channelNames() {
		return mChannelNames;
	}

	// The mask channels, read from the KTX header alone, without the image
	// and without building the BertyAtlas object.
	public static Set<String> headerChannelNames() {
		// Read at most once, independent of get(). A null from a failed read is kept.
		if (!sHeaderRead) {
			synchronized (HEADER_LOCK) {
				if (!sHeaderRead) {
					sHeaderChannelNames = loadHeaderChannelNames();
					sHeaderRead = true;
				}
			}
		}
		return sHeaderChannelNames;
	}

	public static boolean headerRead() {
		return sHeaderRead;
	}

	private static final Object HEADER_LOCK = new Object();

	private static Set<String> loadHeaderChannelNames() {
		final Context context = MyApplication.getAppContext();
		if (context == null) {
			return null;
		}
		try (InputStream atlas = context.getAssets().open(ASSET_PATH)) {
			return Collections.unmodifiableSet(readHeader(atlas).keySet());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static volatile Set<String> sHeaderChannelNames;

	private static volatile boolean sHeaderRead;

	private static final AtomicBoolean sLoadStarted = new AtomicBoolean(false);

	public static BertyAtlas parse(InputStream atlas, InputStream uvs) {
		try {
			Map<String, Integer> channels = readHeader(atlas);
			ByteBuffer texels = readImage(atlas);
			float[] uvPairs = readUvs(uvs);
			return new BertyAtlas(texels, channels, uvPairs);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	// Reads exactly length bytes, or returns null at the end of the stream.
	// A read may return fewer bytes than asked.
	private static byte[] readExactly(InputStream in, int length) throws IOException {
		// The buffer starts at READ_CHUNK at most and doubles, so a huge length is not allocated
		// before the stream runs out. For a length of 200000, the sizes are 65536, 131072, then
		// 200000.
		byte[] bytes = new byte[Math.min(length, READ_CHUNK)];
		int filled = 0;
		while (filled < length) {
			if (filled == bytes.length) {
				bytes = Arrays.copyOf(bytes, (int) Math.min(length, 2L * bytes.length));
			}
			int read = in.read(bytes, filled, bytes.length - filled);
			if (read < 0) {
				return null;
			}
			filled += read;
		}
		return bytes;
	}

	// The 64 bytes of the header, followed by the key/value block.
	// It is read sequentially as the image has still to follow it.
	private static Map<String, Integer> readHeader(InputStream in) throws IOException {
		byte[] header = readExactly(in, KTX_HEADER_BYTES);
		require(header != null, "header truncated");

		for (int i = 0; i < KTX_IDENTIFIER.length; i++) {
			require(header[i] == KTX_IDENTIFIER[i], "not a KTX1 identifier");
		}

		// The endianness field is read as little-endian, so a big-endian file reads 0x01020304 and
		// is rejected.
		ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		require(fields.getInt(12) == KTX_ENDIANNESS, "endianness");
		require(fields.getInt(16) == GL_UNSIGNED_BYTE && fields.getInt(20) == 1,
				"glType is not UNSIGNED_BYTE");
		require(fields.getInt(24) == GL_RGBA && fields.getInt(28) == GL_RGBA8
				&& fields.getInt(32) == GL_RGBA, "format is not RGBA8");
		require(fields.getInt(36) == SIZE && fields.getInt(40) == SIZE, "size is not 1024x1024");
		require(fields.getInt(44) == 0 && fields.getInt(48) == 0 && fields.getInt(52) == 1
				&& fields.getInt(56) == 1, "not a single 2D image");

		// The key/value block directly follows the header and has to be consumed before the image,
		// because the stream is read only once, in order.
		Map<String, String> metadata = readKeyValues(in, readUint32(header, 60));

		String channels = metadata.get(CHANNELS_KEY);
		require(channels != null, CHANNELS_KEY + " missing");

		// Keep the order of the entries, and reject one channel twice.
		Map<String, Integer> masks = new LinkedHashMap<>();
		boolean[] channelSeen = new boolean[4];
		// A limit of -1 keeps empty entries, so "lips:r," fails instead of dropping the trailing
		// entry. "lips:r,eyes:g" maps lips to 0 and eyes to 1.
		for (String entry : channels.split(",", -1)) {
			String[] fields2 = entry.split(":", -1);
			require(fields2.length == 2 && !fields2[0].isEmpty(), "channel entry is not name:channel");

			// Only a single lowercase letter is accepted. "R" or "rg" gives -1.
			int channel = fields2[1].length() == 1 ? CHANNEL_LETTERS.indexOf(fields2[1].charAt(0)) : -1;
			require(channel >= 0, "channel is not r, g, b or a");
			require(!channelSeen[channel], "duplicate channel");
			channelSeen[channel] = true;

			// A repeated mask name ends the parse with null.
			if (masks.put(fields2[0], channel) != null) {
				CheckLog.droppedValue(fields2[0], "duplicate channel name ");
				return null;
			}
		}
		return masks;
	}

	// A uint32 imageSize, then the 4 byte RGBA texels. imageSize is first
	// checked against this atlas's own size.
	private static ByteBuffer readImage(InputStream in) throws IOException {
		byte[] prefix = readExactly(in, 4);
		require(prefix != null, "imageSize truncated");
		require(readUint32(prefix, 0) == IMAGE_BYTES, "imageSize != 1024 * 1024 * 4");

		ByteBuffer image = ByteBuffer.allocateDirect(IMAGE_BYTES).order(ByteOrder.LITTLE_ENDIAN);
		// Writes go through the duplicate, so the returned buffer keeps position 0 and limit
		// IMAGE_BYTES.
		ByteBuffer writable = image.duplicate();

		byte[] chunk = new byte[READ_CHUNK];
		for (int remaining = IMAGE_BYTES; remaining > 0; ) {
			// Each read is capped at the bytes remaining, so no byte after the image is consumed
			// before the end-of-file check.
			int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
			require(read >= 0, "image truncated");
			writable.put(chunk, 0, read);
			remaining -= read;
		}

		// The file must end exactly after the texels.
		require(in.read() < 0, "bytes after image");
		return image;
	}

	// The keys and values in one key/value data block. Keys must be unique.
	private static Map<String, String> readKeyValues(InputStream in, long bytes) throws IOException {
		require(bytes % 4 == 0, "key-value size is not a multiple of 4");
		// bytes can reach 4294967295, so it is checked before the int cast.
		require(bytes <= Integer.MAX_VALUE, "key-value too large");

		byte[] data = readExactly(in, (int) bytes);
		require(data != null, "key-value past end of file");

		Map<String, String> metadata = new HashMap<>();
		int at = 0;
		while (at < data.length) {
			require(data.length - at >= 4, "key-value entry truncated");
			long keyAndValueByteSize = readUint32(data, at);
			at += 4;
			// The comparison is made in long, so a large size cannot wrap around.
			require(keyAndValueByteSize <= data.length - at, "key-value entry past block");

			int entryEnd = at + (int) keyAndValueByteSize;
			int nul = at;
			while (nul < entryEnd && data[nul] != 0) {
				nul++;
			}
			// An entry is key, NUL, value, NUL. The key's NUL must not be the last byte, and the
			// last byte must be NUL. For example, a size of 6 holding "ab\0cd\0" gives key "ab"
			// and value "cd".
			require(nul < entryEnd - 1 && data[entryEnd - 1] == 0, "key-value entry not terminated");

			String key = new String(data, at, nul - at, StandardCharsets.UTF_8);
			String value = new String(data, nul + 1, entryEnd - 1 - (nul + 1), StandardCharsets.UTF_8);
			if (metadata.put(key, value) != null) {
				MalformedFile.fail("duplicate key " + key);
				return null;
			}

			// Each entry is padded to a multiple of 4 bytes.
			at = entryEnd + (int) ((4 - keyAndValueByteSize % 4) % 4);
			require(at <= data.length, "key-value padding past block");
		}
		return metadata;
	}

	// Reads the UVs of the head model OBJ, one u, v pair per vertex.
	private static float[] readUvs(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		// Room for 1024 pairs, doubled when full and trimmed to the used length at the end.
		float[] uvs = new float[2048];
		int vertexCount = 0;
		int uvCount = 0;
		int maxFaceIndex = 0;

		String line;
		while ((line = reader.readLine()) != null) {
			// A blank line splits to a single empty field and falls through to default.
			String[] fields = line.trim().split("\\s+");
			switch (fields[0]) {

				case "v":
					// Counted, not stored, as the UV list is what is used.
					vertexCount++;
					break;

				case "vt":
					require(fields.length >= 3, "vt row without u v");
					if (2 * uvCount == uvs.length) {
						uvs = java.util.Arrays.copyOf(uvs, 2 * uvs.length);
					}
					uvs[2 * uvCount] = Float.parseFloat(fields[1]);
					uvs[2 * uvCount + 1] = Float.parseFloat(fields[2]);
					uvCount++;
					break;

				case "f":
					require(fields.length == 4, "face is not a triangle");
					for (int i = 1; i < fields.length; i++) {
						// v/vt or v/vt/vn, and never v alone.
						String[] corner = fields[i].split("/", -1);
						// The vt index must be present. "v//vn" fails in parseInt, and parse then
						// returns null.
						require(corner.length == 2
								|| corner.length == 3 && !corner[2].isEmpty(), "face vertex is not v/vt or v/vt/vn");
						int vertexIndex = Integer.parseInt(corner[0]);
						int uvIndex = Integer.parseInt(corner[1]);
						// Equal v and vt indices let uvs() be indexed by vertex. Negative,
						// relative indices fail the next check.
						require(vertexIndex == uvIndex, "face v index != vt index");
						require(vertexIndex >= 1, "face index out of range");
						maxFaceIndex = Math.max(maxFaceIndex, vertexIndex);
					}
					break;

				default:
					break;
			}
		}

		// Exactly one vt per v, so vertexCount() equals the v count.
		require(vertexCount > 0 && vertexCount == uvCount, "v count != vt count");
		require(maxFaceIndex <= vertexCount, "face index out of range");
		return Arrays.copyOf(uvs, 2 * uvCount);
	}

	private static void require(boolean condition, String problem) throws IOException {
		if (!condition) {
			MalformedFile.fail(problem);
		}
	}

	// Run once, on the thread that made the first load attempt.
	public static void setLoadListener(Runnable listener) {
		sLoadListener = listener;
	}

	public static void startLoad() {
		// compareAndSet makes concurrent callers submit at most one task. Nothing is submitted
		// once an attempt has finished.
		if (!sLoadAttempted && sLoadStarted.compareAndSet(false, true)) {
			SharedPools.pool.submit(new InitTask(5), null);
		}
	}

	public static boolean loadAttempted() {
		return sLoadAttempted;
	}

	// A read-only little-endian view of the texels.
	public ByteBuffer texels() {
		// Each call returns a new view with its own position, so callers cannot move mTexels or
		// each other's views.
		return mTexels.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
	}

	// Two floats, u then v, per vertex.
	public float[] uvs() {
		// This is the array itself, not a copy. Callers must not write to it.
		return mUvs;
	}

	// The number of vs, and of vts, in the head model.
	public int vertexCount() {
		return mUvs.length / 2;
	}
}
