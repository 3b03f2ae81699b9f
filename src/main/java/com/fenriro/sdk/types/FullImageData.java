/*
 * Wraps one camera or bitmap frame as up to three plane buffers, each with its own row and pixel
 * stride, together with size, a pixel format code and orientation. Every constructor fills each
 * final field. The Bitmap path copies pixels into a new direct buffer, while the Image, plane and
 * single-buffer paths keep the caller's buffers as they are. Color range and standard start as
 * FULL and BT601, can be changed only by the longest constructors, and are reported only for
 * YUV_420_888 frames. An optional releaser can be attached at construction or later.
 */
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.annotation.Keep;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.utils.ImageReleaser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Camera image data.
 * The data consists of one or more planar image buffers.
 */
@Keep
public class FullImageData {
    private final int width;
    private final int height;

    /**
     * Single-plane frames leave plane1 and plane2 null with row and pixel strides of 0, so readers
     * must check for that before touching the second and third planes.
     */
    private final Buffer plane0;
    private final Buffer plane1;
    private final Buffer plane2;
    private final int rowStride0;
    private final int rowStride1;
    private final int rowStride2;
    private final int pixelStride0;
    private final int pixelStride1;
    private final int pixelStride2;
    private final int pixelFormat;

    /**
     * These defaults stay unless one of the two constructors taking a ColorRange and ColorStd
     * overrides them, and the getters ignore them for formats other than YUV_420_888.
     */
    private ColorRange colorRange = ColorRange.FULL;
    private ColorStd colorStd = ColorStd.BT601;

    private final CameraOrientation cameraOrientation;
    private final int faceOrientation;
    private final boolean requireMirroring;

    /**
     * Package-visible and not final, so a releaser can be attached after construction through
     * setImageReleaser; it stays null when neither a constructor nor the setter supplied one.
     */
    ImageReleaser imageReleaser = null;

    /**
     * Immutable bundle of camera rotation, mirroring flag and face orientation that every
     * constructor takes; its values are unpacked into this object's own fields rather than kept as
     * a reference.
     */
    @Keep
    public static class Orientation {
        private final CameraOrientation mCameraOrientation;
        private final boolean mRequireMirroring;
        private final int mFaceOrientation;

        /**
         * Defaults to DEG_0 rotation, no mirroring and face orientation 0.
         */
        public Orientation() {
            this(CameraOrientation.DEG_0, false,0);
        }

        public Orientation(CameraOrientation cameraOrientation) {
            this(cameraOrientation, false,0);
        }

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            mCameraOrientation = cameraOrientation;
            mRequireMirroring = requireMirroring;
            mFaceOrientation = faceOrientation;
        }
        public boolean isRequireMirroring() {
            return mRequireMirroring;
        }

        public CameraOrientation getCameraOrientation() {
            return mCameraOrientation;
        }

        public int getFaceOrientation() {
            return mFaceOrientation;
        }
    }

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        // Any other config, such as RGB_565, is rejected before any field is set, which keeps the
        // fixed 4-byte pixel stride below correct.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        cameraOrientation = orientation.getCameraOrientation();
        faceOrientation = orientation.getFaceOrientation();
        requireMirroring = orientation.isRequireMirroring();

        // Sized by getRowBytes rather than width times 4 so that row padding fits; for example, a
        // 100x50 bitmap with 400 row bytes gets a 20000-byte buffer holding its own copy of the
        // pixels.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height);
        bitmap.copyPixelsToBuffer(buffer);

        plane0 = buffer;
        plane1 = null;
        plane2 = null;
        rowStride0 = bitmap.getRowBytes();
        rowStride1 = 0;
        rowStride2 = 0;
        pixelStride0 = 4;
        pixelStride1 = 0;
        pixelStride2 = 0;

        // Same format code as the single-buffer constructor and not YUV_420_888, so the color
        // range and standard getters return null for bitmap frames.
        pixelFormat = 1;
    }


    public FullImageData(Image image, Orientation orientation) {
        Image.Plane[] planes = image.getPlanes();
        // Three or more planes are read as a planar layout using only the first three, and exactly
        // one plane as a single-buffer layout; a null array, zero planes or two planes throw
        // IllegalArgumentException.
        if (planes != null && planes.length >= 3) {
            width = image.getWidth();
            height = image.getHeight();
            cameraOrientation = orientation.getCameraOrientation();
            faceOrientation = orientation.getFaceOrientation();
            requireMirroring = orientation.isRequireMirroring();

            // getBuffer returns a view of the Image's memory, not a copy, so the Image must stay
            // open while these buffers are read.
            plane0 = planes[0].getBuffer();
            plane1 = planes[1].getBuffer();
            plane2 = planes[2].getBuffer();
            rowStride0 = planes[0].getRowStride();
            rowStride1 = planes[1].getRowStride();
            rowStride2 = planes[2].getRowStride();
            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = planes[1].getPixelStride();
            pixelStride2 = planes[2].getPixelStride();
        } else if (planes != null && planes.length == 1) {
            width = image.getWidth();
            height = image.getHeight();
            cameraOrientation = orientation.getCameraOrientation();
            faceOrientation = orientation.getFaceOrientation();
            requireMirroring = orientation.isRequireMirroring();

            plane0 = planes[0].getBuffer();
            plane1 = null;
            plane2 = null;
            rowStride0 = planes[0].getRowStride();
            rowStride1 = 0;
            rowStride2 = 0;
            pixelStride0 = planes[0].getPixelStride();
            pixelStride1 = 0;
            pixelStride2 = 0;
        } else {
            throw new IllegalArgumentException("Invalid image");
        }

        // Read from the Image itself, so range and standard are reported only when the Image is
        // YUV_420_888.
        pixelFormat = image.getFormat();
    }

    public FullImageData(Image image,
                         Orientation cameraOrientation, ImageReleaser imageReleaser) {
        this(image, cameraOrientation);

        // Set after the delegated constructor has filled every other field.
        this.imageReleaser = imageReleaser;
    }


    public FullImageData(Image image,
                         Orientation cameraOrientation,
                         ImageReleaser imageReleaser,
                         ColorRange colorRange,
                         ColorStd colorStd) {
        // Chains through the releaser constructor to the plain Image constructor, then replaces
        // the default range and standard.
        this(image, cameraOrientation, imageReleaser);
        this.colorRange = colorRange;
        this.colorStd = colorStd;
    }

    /**
     * Low level constructor for direct access.
     *
     * @param size Image size.
     *
     * @param plane0 Luma plane.
     * @param plane1 U plane.
     * @param plane2 V plane.
     *
     * @param rowStride0 Luma plane row stride in bytes.
     * @param rowStride1 U plane row stride in bytes.
     * @param rowStride2 V plane row stride in bytes.
     *
     * @param pixelStride0 Luma plane pixel stride in bytes.
     * @param pixelStride1 U plane pixel stride in bytes.
     * @param pixelStride2 V plane pixel stride in bytes.
     *
     * @param orientation Image orientation data.
     */
    public FullImageData(Size size,
            Buffer plane0,
            Buffer plane1,
            Buffer plane2,

            int rowStride0,
            int rowStride1,
            int rowStride2,

            int pixelStride0,
            int pixelStride1,
            int pixelStride2,

            Orientation orientation) {
        // Buffers and strides are stored as passed, with no checks and no copy.
        width = size.getWidth();
        height = size.getHeight();

        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;

        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;

        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;

        // Fixed to YUV_420_888 whatever the buffers hold, so the range and standard getters always
        // return the stored values for frames built this way.
        pixelFormat = ImageFormat.YUV_420_888;

        cameraOrientation = orientation.getCameraOrientation();
        faceOrientation = orientation.getFaceOrientation();
        requireMirroring = orientation.isRequireMirroring();
    }

    public FullImageData(Size size,
                         Buffer plane0,
                         Buffer plane1,
                         Buffer plane2,
                         int rowStride0,
                         int rowStride1,
                         int rowStride2,
                         int pixelStride0,
                         int pixelStride1,
                         int pixelStride2,
                         Orientation orientation,
                         ImageReleaser imageReleaser) {
        this(size, plane0, plane1, plane2, rowStride0, rowStride1, rowStride2,
                pixelStride0, pixelStride1, pixelStride2, orientation);

        this.imageReleaser = imageReleaser;
    }

    public FullImageData(Size size,
                         Buffer plane0,
                         Buffer plane1,
                         Buffer plane2,
                         int rowStride0,
                         int rowStride1,
                         int rowStride2,
                         int pixelStride0,
                         int pixelStride1,
                         int pixelStride2,
                         Orientation orientation,
                         ImageReleaser imageReleaser,
                         ColorRange colorRange,
                         ColorStd colorStd) {
        // Chains through the releaser overload to the base plane constructor, then replaces the
        // default range and standard.
        this(size, plane0, plane1, plane2, rowStride0, rowStride1, rowStride2,
                pixelStride0, pixelStride1, pixelStride2, orientation, imageReleaser);
        this.colorRange = colorRange;
        this.colorStd = colorStd;
    }


    /**
     * Direct buffer constructor.
     * @param data Buffer.
     * @param size Size.
     * @param bytesPerRow Bytes per row.
     * @param orientation Orientation.
     */
    public FullImageData(Buffer data,
                         Size size,
                         int bytesPerRow,
                         Orientation orientation) {
        // The buffer is kept as given rather than copied; bytesPerRow becomes its row stride and
        // the pixel stride is fixed at 4 bytes.
        this.width = size.getWidth();
        this.height = size.getHeight();

        this.cameraOrientation = orientation.getCameraOrientation();
        this.faceOrientation = orientation.getFaceOrientation();
        this.requireMirroring = orientation.isRequireMirroring();

        this.plane0 = data;
        this.plane1 = null;
        this.plane2 = null;
        this.rowStride0 = bytesPerRow;
        this.rowStride1 = 0;
        this.rowStride2 = 0;
        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;

        this.pixelFormat = 1;
    }

    public ColorRange getColorRange() {
        // Returns null for any format other than YUV_420_888, for example the bitmap and
        // single-buffer frames whose format code is 1.
        return getPixelFormat() == ImageFormat.YUV_420_888 ? colorRange : null;
    }

    public ColorStd getColorStd() {
        return getPixelFormat() == ImageFormat.YUV_420_888 ? colorStd : null;
    }

    public Orientation getOrientation() {
        // Builds a new Orientation on each call from the three stored fields.
        return new Orientation(this.cameraOrientation, this.requireMirroring, this.faceOrientation);
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public Size getSize() {
        // Returns a new Size on each call, built from the stored width and height.
        return new Size(width, height);
    }

    /**
     * Replaces any releaser given at construction; passing null clears it.
     */
    public void setImageReleaser(ImageReleaser imageReleaser) {
        this.imageReleaser = imageReleaser;
    }
}
