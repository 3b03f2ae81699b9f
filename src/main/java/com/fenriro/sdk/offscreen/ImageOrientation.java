/*
 * Holds one frame's orientation: a shared table of c_2 entries chosen by source, plus angles and a
 * mirroring flag. The static factories pick the table and the constructor. Each constructor
 * derives one of rotationAngle and rotationIndex from the other and fixes the fields that do not
 * apply to its source to 0 or false. getDefaultDrawMatrix reads the d field of one table entry, so
 * every instance built by the same factory shares that table.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import e0.c_2;

public final class ImageOrientation {
    public final boolean fromCamera;
    public final c_2[] orientations;
    public final int imageOrientationAngle;
    public final int rotationAngle;
    public final int rotationIndex;
    public final int sensorOrientation;
    public final int accelerometerDeviceOrientation;
    public final boolean requireMirroring;

    /**
     * Table used by both getForCamera overloads. getDefaultDrawMatrix indexes it, so valid indexes
     * are 0 to 3.
     */
    public static final c_2[] CAMERA_ORIENTATIONS = new c_2[]{
        new c_2(
            90,
            2,
            3,
            90,
            2
        ),
        new c_2(
            0,
            1,
            0,
            0,
            1
        ),
        new c_2(
            90,
            1,
            2,
            90,
            1
        ),
        new c_2(
            0,
            2,
            1,
            0,
            2
        )
    };

    /**
     * Holds the same four entries as CAMERA_ORIENTATIONS with each adjacent pair swapped, and is
     * used by getForBufferFrame.
     */
    public static final c_2[] BUFFER_FRAME_ORIENTATIONS = new c_2[]{
        new c_2(
            0,
            1,
            0,
            0,
            1
        ),
        new c_2(
            90,
            2,
            3,
            90,
            2
        ),
        new c_2(
            0,
            2,
            1,
            0,
            2
        ),
        new c_2(
            90,
            1,
            2,
            90,
            1
        )
    };

    /**
     * The angle is derived from the index, so rotationIndex 3 gives rotationAngle 270. This path
     * leaves fromCamera false and sensorOrientation 0.
     */
    public ImageOrientation(
        c_2[] orientations,
        int imageOrientationAngle,
        int accelerometerDeviceOrientation,
        int rotationIndex,
        boolean requireMirroring
    ) {
        this.fromCamera = false;
        this.orientations = orientations;
        this.imageOrientationAngle = imageOrientationAngle;
        this.accelerometerDeviceOrientation = accelerometerDeviceOrientation;
        this.rotationIndex = rotationIndex;
        this.rotationAngle = rotationIndex * 90;
        this.sensorOrientation = 0;
        this.requireMirroring = requireMirroring;
    }

    /**
     * This is the only constructor that sets fromCamera to true. It turns mirroring off.
     */
    public ImageOrientation(
        c_2[] orientations,
        int sensorOrientation,
        int rotationIndex,
        int accelerometerDeviceOrientation
    ) {
        this.rotationIndex = rotationIndex;
        this.rotationAngle = rotationIndex * 90;
        this.fromCamera = true;
        this.orientations = orientations;
        this.sensorOrientation = sensorOrientation;
        this.accelerometerDeviceOrientation = accelerometerDeviceOrientation;
        // This copies the field assigned above, so it must stay after the sensorOrientation
        // assignment.
        this.imageOrientationAngle = this.sensorOrientation;
        this.requireMirroring = false;
    }

    /**
     * The index comes from integer division, so 270 gives 3 and 45 gives 0. All camera-related
     * fields are zeroed.
     */
    public ImageOrientation(
        c_2[] orientations,
        int rotationAngle
    ) {
        this.fromCamera = false;
        this.orientations = orientations;
        this.rotationAngle = rotationAngle;
        this.rotationIndex = this.rotationAngle / 90;
        this.sensorOrientation = 0;
        this.accelerometerDeviceOrientation = 0;
        this.imageOrientationAngle = 0;
        this.requireMirroring = false;
    }

    @Keep
    public static ImageOrientation getForBufferFrame(int rotationAngle) {
        return new ImageOrientation(BUFFER_FRAME_ORIENTATIONS, rotationAngle);
    }

    @Keep
    @NonNull
    public static ImageOrientation getForCamera(
        int imageOrientationAngle,
        int accelerometerDeviceOrientation,
        int rotationIndex,
        boolean requireMirroring
    ) {
        return new ImageOrientation(CAMERA_ORIENTATIONS, imageOrientationAngle, accelerometerDeviceOrientation, rotationIndex, requireMirroring);
    }

    @Keep
    public int getAccelerometerDeviceOrientation() {
        return this.accelerometerDeviceOrientation;
    }

    @Keep
    @NonNull
    public float[] getDefaultDrawMatrix(int index) {
        // The index must be below the table length, which is 4 for both tables, or this throws.
        // The cast assumes d holds a float[], and the stored array is returned without copying.
        return (float[]) this.orientations[index].d;
    }

    @Keep
    public int getImageOrientationAngle() {
        return this.imageOrientationAngle;
    }

    @Keep
    public int getRotationAngle() {
        return this.rotationAngle;
    }

    @Keep
    public int getRotationIndex() {
        return this.rotationIndex;
    }

    /**
     * This overload starts from the sensor orientation rather than an explicit image angle, and
     * always yields no mirroring.
     */
    @Keep
    @NonNull
    public static ImageOrientation getForCamera(
        int sensorOrientation,
        int rotationIndex,
        int accelerometerDeviceOrientation
    ) {
        return new ImageOrientation(CAMERA_ORIENTATIONS, sensorOrientation, rotationIndex, accelerometerDeviceOrientation);
    }

    @Keep
    public boolean isRequireMirroring() {
        return this.requireMirroring;
    }
}
