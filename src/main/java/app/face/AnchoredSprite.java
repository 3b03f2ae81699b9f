/*
 * Places a sprite quad against the frame size reported by the scene's gesture tracker.
 * trackedCount and lastEvent serve as frame width and height, and landmarkCount serves as a
 * rotation angle in degrees. computeVertices builds a frame-sized quad scaled by scaleFactor and
 * applies any transform. It calls centerQuad to push a shrunken quad against the side named by
 * anchor, shifts it vertically by config.translateY, then rotates it by the negative angle.
 * Results live in inherited fields that each call overwrites, so callers must copy them before
 * calling again.
 */
package app.face;

import android.opengl.Matrix;

import app.listeners.RenderUtils;
import enums.AlignmentMode;
import geometry.ImageTransform;
import geometry.Vector4;
import face.gesture.GestureTracker;

public final class AnchoredSprite extends FaceOverlay {
    // Shifts the scaled quad so that it sticks to the anchor's side of the frame.
    @Override
    public void centerQuad(Vector4[] quad, boolean mirrored) {
        GestureTracker faceTracker = scene.gestureTracker;

        float halfFrameWidth, halfFrameHeight;
        // At 0 or 180 degrees trackedCount is the width. At any other angle the two sizes swap, so
        // the halves match the turned frame.
        if (faceTracker.landmarkCount == 0 || faceTracker.landmarkCount == 180) {
            halfFrameWidth = faceTracker.trackedCount / 2.0f;
            halfFrameHeight = faceTracker.lastEvent / 2.0f;
        } else {
            halfFrameHeight = faceTracker.trackedCount / 2.0f;
            halfFrameWidth = faceTracker.lastEvent / 2.0f;
        }

        // The first corner starts at (-halfWidth, -halfHeight), so its absolute coordinates give
        // the quad's own half size after scaling. For example, a 720-wide frame at scale 0.5 gives
        // 180.
        float centerOffsetX = Math.abs(quad[0].x);
        float centerOffsetY = Math.abs(quad[0].y);
        float offsetX = 0;
        float offsetY = 0;
        // Each offset slides the quad until its edge meets the frame edge. With a half frame of
        // 360 and a half quad of 180, halfFrameWidth - centerOffsetX is +180, which pushes the
        // quad right by 180. Mirroring flips the sign of every horizontal offset and keeps the
        // vertical one.
        if (mirrored) {
            switch (AlignmentMode.ordinal(anchor)) {
                case 0:
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                case 1:
                    offsetX = halfFrameWidth - centerOffsetX;
                    break;
                case 2:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    break;
                case 3:
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 5:
                    offsetX = halfFrameWidth - centerOffsetX;
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 6:
                    offsetX = halfFrameWidth - centerOffsetX;
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                case 7:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 8:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                // Ordinal 4, and any value outside 0 to 8, leaves the quad unmoved.
                default:
                    return;
            }
        } else {
            switch (AlignmentMode.ordinal(anchor)) {
                case 0:
                    offsetX = 0;
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                case 1:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    break;
                case 2:
                    offsetX = halfFrameWidth - centerOffsetX;
                    break;
                case 3:
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 5:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 6:
                    offsetX = -halfFrameWidth + centerOffsetX;
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                case 7:
                    offsetX = halfFrameWidth - centerOffsetX;
                    offsetY = halfFrameHeight - centerOffsetY;
                    break;
                case 8:
                    offsetX = halfFrameWidth - centerOffsetX;
                    offsetY = centerOffsetY - halfFrameHeight;
                    break;
                default:
                    return;
            }
        }
        // The same offset goes to all four corners, so the quad keeps its shape and size.
        for (Vector4 vector4 : quad) {
                vector4.x += offsetX;
                vector4.y += offsetY;
        }
    }

    /**
     * Returns the inherited faceCorner, set to the unswapped half frame size with w = 1. The same
     * object comes back on each call, so a result held by an earlier caller changes when this runs
     * again.
     */
    @Override
    public Vector4 computeCorner() {
        GestureTracker faceTracker = scene.gestureTracker;
        float viewportWidth = faceTracker.trackedCount;
        float viewportHeight = faceTracker.lastEvent;
        float halfFrameWidth = viewportWidth / 2.0f;
        float halfFrameHeight = viewportHeight / 2.0f;
        faceCorner.set(halfFrameWidth, halfFrameHeight, 0.0f, 1.0f);
        return faceCorner;
    }

    @Override
    public Vector4[] computeVertices(boolean landscapeMode) {
        GestureTracker faceTracker = scene.gestureTracker;

        float halfFrameWidth, halfFrameHeight;
        // Same size swap as in centerQuad, but the halves are scaled here: scale 0.5 on a 720-wide
        // frame gives a half width of 180.
        if (faceTracker.landmarkCount == 0 || faceTracker.landmarkCount == 180) {
            halfFrameWidth = faceTracker.trackedCount / 2.0f * scaleFactor;
            halfFrameHeight = faceTracker.lastEvent / 2.0f * scaleFactor;
        } else {
            halfFrameHeight = faceTracker.trackedCount / 2.0f * scaleFactor;
            halfFrameWidth = faceTracker.lastEvent / 2.0f * scaleFactor;
        }

        // Corners are written in place into the inherited quadCorners array in the order (-,-),
        // (+,-), (+,+), (-,+), and that same array is returned.
        Vector4[] vertices = quadCorners;
        vertices[0].set(-halfFrameWidth, -halfFrameHeight, 0.0f, 0.0f);
        vertices[1].set(halfFrameWidth, -halfFrameHeight, 0.0f, 0.0f);
        vertices[2].set(halfFrameWidth, halfFrameHeight, 0.0f, 0.0f);
        vertices[3].set(-halfFrameWidth, halfFrameHeight, 0.0f, 0.0f);
        // The landscape transform is built once and kept. Later calls reuse it even when
        // landscapeMode is false, since only a null transform triggers the build.
        if (landscapeMode && transform == null) {
            float[] array = RenderUtils.buildAspectMatrix(new float[16], true, 1.0f, 1.0f);
            transform = new ImageTransform();
            transform.setMatrix(array);
        }
        for (Vector4 quadCorner : vertices) {
            if (transform != null) {
                transform.apply(quadCorner);
            }
        }
        // At scale 1 the untransformed quad already spans the frame, so anchoring would add no
        // offset.
        if (scaleFactor != 1) centerQuad(vertices, landscapeMode);
        float offsetX = 0;
        float offsetY = 0;
        // translateY is a fraction of the frame height for the current angle. A lastEvent of 1280
        // with translateY 0.1 lifts every corner by 128, while the horizontal offset stays zero.
        if (faceTracker.landmarkCount == 0 || faceTracker.landmarkCount == 180) {
            offsetY = faceTracker.lastEvent * config.translateY;
        } else {
            offsetY = faceTracker.trackedCount * config.translateY;
        }

        for(Vector4 corner: vertices) {
            corner.x += offsetX;
            corner.y += offsetY;
        }

        // Rotate the quad against the frame rotation around the center (0.5, 0.5).
        if (faceTracker.landmarkCount != 0) {
            // setRotateM alone turns about the origin, so the following lines add c - R*c to the
            // translation to turn about (0.5, 0.5). At 180 degrees m0 is -1 and m4 is 0, so m12
            // becomes 0.5 + 0.5 = 1, and m13 likewise becomes 1, mapping the origin to (1, 1).
            Matrix.setRotateM(rotationMatrix, 0, -faceTracker.landmarkCount, 0.0f, 0.0f, 1.0f);
            float centerX = 0.5f;
            float centerY = 0.5f;
            rotationMatrix[12] -= centerX * (rotationMatrix[0] + rotationMatrix[4]);
            rotationMatrix[13] -= centerY * (rotationMatrix[1] + rotationMatrix[5]);
            rotationMatrix[12] += centerX;
            rotationMatrix[13] += centerY;
            texMatrix.setMatrix(rotationMatrix);
            for (Vector4 corner : vertices) {
                texMatrix.apply(corner);
            }
        }
        return vertices;
    }

    public AnchoredSprite(FrameSinkProcessor scene, StickerConfig stickerConfig) {
        super(scene, stickerConfig);
    }
}
