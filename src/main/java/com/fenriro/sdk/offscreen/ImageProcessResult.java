package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import o4.b_2;

/**
 * Image captured by {@link OffscreenEffectPlayer}
 *
 * It provides getters for image metadata such as frame timestamp, orientation that is used to
 * turn image to up-right, planes count, planes information.
 */
@Keep
public class ImageProcessResult {
    private final b_2 format;
    private final ByteBuffer buffer;
    private final int[] planesWidths;
    private final int[] planesHeights;
    private final int[] planesOffsets;
    private final int[] rowStrides;
    private final int[] pixelStrides;
    private final int planeCount;
    private final ImageOrientation orientation;
    private final long timestamp;

    /**
     * The plane layout is derived from width and height. If format.a is set, there is one plane.
     * Otherwise there are three planes, with chroma at half size in both directions.
     */
    public ImageProcessResult(
        int width,
        int height,
        @NonNull b_2 format,
        long timestamp,
        @NonNull ImageOrientation orientation,
        @NonNull ByteBuffer buffer
    ) {
        this.format = format;
        this.timestamp = timestamp;
        this.orientation = orientation;
        this.buffer = buffer;
        // planeCount and pixelStrides come from the format, not from the arrays built below, so
        // they must agree with them. pixelStrides is the format's own array, not a copy.
        this.planeCount = format.b;
        this.pixelStrides = format.c;

        if (format.a) {
            // The single plane is assumed to have no row padding.
            this.rowStrides = new int[]{width};
            this.planesOffsets = new int[]{0};
            this.planesHeights = new int[]{height};
            this.planesWidths = new int[]{width};
        } else if (!format.a) {
            // Odd sizes round down. For example, a height of 721 gives chroma rows of 360.
            this.planesHeights = new int[]{height, height / 2, height / 2};
            this.planesWidths = new int[]{width, width / 2, width / 2};

            this.planesOffsets = new int[]{0, 0, 0};
            this.rowStrides = new int[]{0, 0, 0};

            // Row stride is the width aligned up to a multiple of 8
            int planeSize = ((width + 7) & ~7) * height;
            // Example for 1281x720: the stride is 1288 and planeSize is 927360. The second chroma
            // plane therefore starts at 1391040.
            int chromaOffset = planeSize + (planeSize / 2);
            this.planesOffsets[1] = planeSize;
            this.planesOffsets[2] = chromaOffset;
            this.rowStrides[0] = ((width + 7) & ~7);

            // Chroma rows use the full luma stride, not half of it. Each chroma plane therefore
            // spans planeSize / 2 bytes, which matches the offsets above.
            this.rowStrides[1] = ((width + 7) & ~7);
            this.rowStrides[2] = ((width + 7) & ~7);
        } else {
            throw new RuntimeException("Unknown Image format = " + format.toString());
        }
    }

    /**
     * @return format of buffer
     */
    @NonNull
    public b_2 getFormat() {
        return format;
    }

    /**
     * @return whole buffer with planes
     */
    @NonNull
    public ByteBuffer getBuffer() {
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).limit(buffer.capacity());
        return buffer;
    }

    /**
     * @return number of bytes per row
     */
    public int getBytesPerRow() {
        return rowStrides[0];
    }

    /**
     * @param plane plane number
     * @return number of bytes per row for plane
     */
    public int getBytesPerRowOfPlane(int plane) {
        return rowStrides[plane];
    }

    /**
     * @return number of rows of Y plane
     */
    public int getHeight() {
        return planesHeights[0];
    }

    /**
     * @param plane plane number
     * @return number of rows for plane
     */
    public int getHeightOfPlane(int plane) {
        return planesHeights[plane];
    }

    /**
     * @param plane plane number
     * @return offset of plane in buffer in bytes
     */
    public int getOffsetOfPlane(int plane) {
        return planesOffsets[plane];
    }

    @NonNull
    public ImageOrientation getOrientation() {
        return orientation;
    }

    /**
     * @param plane plane number
     * @return pixel stride of plane
     */
    public int getPixelStride(int plane) {
        return pixelStrides[plane];
    }

    @NonNull
    public int[] getPixelStrides() {
        return pixelStrides;
    }

    /**
     * Works only for Planar buffer. In case of UV_INTERLEAVED result slice could be obtained
     * from {@link #getBuffer()} using pixel strides.
     *
     * @param plane plane number
     * @return buffer of plane
     */
    @NonNull
    public ByteBuffer getPlaneBuffer(int plane) {
        ((Buffer) buffer).position(getOffsetOfPlane(plane));
        ((Buffer) buffer).limit(getOffsetOfPlane(plane) + getBytesPerRowOfPlane(plane) * getHeightOfPlane(plane));
        return buffer.slice();
    }

    /**
     * @return count of planes
     */
    public int getPlaneCount() {
        return planeCount;
    }

    /**
     * @return number of bytes for row
     */
    public int getRowStride(int plane) {
        return rowStrides[plane];
    }

    @NonNull
    public int[] getRowStrides() {
        // This returns the internal array. Changes made through it are visible to this object.
        return rowStrides;
    }

    /**
     * @return timestamp of image
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return number of columns of Y plane
     */
    public int getWidth() {
        return planesWidths[0];
    }

    /**
     * @param plane plane number
     * @return number of columns for plane
     */
    public int getWidthOfPlane(int plane) {
        return planesWidths[plane];
    }
}
