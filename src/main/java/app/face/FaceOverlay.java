/*
 * Draws an animated textured quad that follows a tracked face landmark in an OpenGL ES 2 scene.
 * The constructor turns a sticker config into fixed offsets, a scale, a frame interval, an anchor
 * code and a trigger mode, and addBitmap records the frame size. On each draw, the animation
 * advances by elapsed time and may wait for a facial expression reported by the camera source. It
 * then smooths the landmark position into the shared FaceState, builds four corners from
 * computeCorner plus computeVertices, and submits two triangles. computeVertices sizes the quad
 * from landmark distance and head pitch, then shifts it by anchor, gesture state and tracking
 * state, and finally rotates it.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import face.gesture.CameraSource;
import face.gesture.Expression;
import face.gesture.GestureState;
import face.gesture.GestureTracker;

import app.listeners.RenderUtils;

public class FaceOverlay extends BaseSprite
{
    /**
     * Anchor code from 1 to 9, taken from the config's anchorType; it is 5 for null or
     * unrecognised strings, and centerQuad turns it into a shift.
     */
    public int anchor;
    /**
     * Size of the last added bitmap; computeVertices uses the height/width ratio to set the quad
     * height, and both are 0 until addBitmap runs.
     */
    public float bitmapWidth = 0.0F;
    /**
     * Four corner offsets reused across frames; computeVertices rewrites and returns this same
     * array on every call.
     */
    public final geometry.Vector4[] quadCorners;
    /**
     * Reused by computeCorner, which returns this same object each time, so draw copies it before
     * adding offsets.
     */
    public final geometry.Vector4 faceCorner;
    public final geometry.ImageTransform texMatrix;
    public final FaceState tracker;
    /**
     * Scratch 4x4 matrix for the rotation built in computeVertices.
     */
    public final float[] rotationMatrix;
    public float bitmapHeight = 0.0F;
    /**
     * Translation in units of the quad width; offsetY is negated here and again in
     * computeVertices, so translateY reaches the shift with its config sign.
     */
    public final float offsetX;
    public final float offsetY;
    public final float scaleFactor;
    /**
     * Frames the animation runs after an expression trigger before the trigger is cleared and
     * drawing stops again.
     */
    public final int frameThreshold;
    /**
     * Index of the texture shown now, kept in range by taking it modulo the texture count.
     */
    public int frameIndex2 = 0;
    /**
     * Frames advanced since the last trigger, never wrapped, compared against frameThreshold.
     */
    public int frameCount = 0;
    /**
     * True only for expression-triggered modes; then draw shows nothing until winkDone is set.
     */
    public boolean blinkPending = false;
    public boolean winkDone = false;
    /**
     * Mirror transform built lazily the first time computeVertices runs mirrored, then reused.
     */
    public geometry.ImageTransform transform = null;
    public final geometry.Vector4 scratchVertex;

    public FaceOverlay(FrameSinkProcessor scene, StickerConfig config)
    {
        super(scene, config);
        this.anchor = 5;
        this.rotationMatrix = new float[16];
        this.texMatrix = new geometry.ImageTransform();
        this.faceCorner = new geometry.Vector4();
        this.quadCorners = new geometry.Vector4[] {new geometry.Vector4(), new geometry.Vector4(), new geometry.Vector4(), new geometry.Vector4()};
        this.scratchVertex = new geometry.Vector4();
        // Removes every ".zip" occurrence from the inherited resource name.
        this.resourceName = this.resourceName.replace(".zip", "");
        boolean flipHorizontally = config.flipHorizontally;
        this.tracker = config.template;
        this.offsetX = config.translateX;
        this.offsetY = -config.translateY;
        this.scaleFactor = config.scale;
        int fps = config.fps;
        // A non-positive fps falls back to 30 so the division below cannot be by zero.
        if(fps <= 0)
        {
            fps = 30;
        }

        this.frameThreshold = config.frameCount;
        // The inherited frameIndex holds milliseconds per frame, using integer division, e.g. 30
        // fps gives 1000 / 30 = 33.
        this.frameIndex = 1000 / fps;
        // Matching is case-insensitive, and a null or unknown anchorType yields 5, the CENTER
        // code.
        int anchorMode = config.anchorType != null?(config.anchorType.equalsIgnoreCase("TOP")?1:(config.anchorType.equalsIgnoreCase("CENTER")?5:(config.anchorType.equalsIgnoreCase("LEFT")?2:(config.anchorType.equalsIgnoreCase("RIGHT")?3:(config.anchorType.equalsIgnoreCase("BOTTOM")?4:(config.anchorType.equalsIgnoreCase("LEFT_TOP")?6:(config.anchorType.equalsIgnoreCase("LEFT_BOTTOM")?7:(config.anchorType.equalsIgnoreCase("RIGHT_TOP")?8:(config.anchorType.equalsIgnoreCase("RIGHT_BOTTOM")?9:5))))))))):5;
        this.anchor = anchorMode;
        // Texture coordinates for corners 0 to 3; the flip swaps u between 0 and 1 on every
        // corner, mirroring the image horizontally.
        this.vertices = new float[] {0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};
        if(flipHorizontally)
        {
            this.vertices[0] = 1.0F;
            this.vertices[2] = 0.0F;
            this.vertices[4] = 0.0F;
            this.vertices[6] = 1.0F;
        }

        // Two triangles, 0-1-2 and 0-2-3, cover the quad.
        this.indices = new short[] {(short)0, (short)1, (short)2, (short)0, (short)2, (short)3};
        if(config.triggerType != null)
        {
            int trigger;
            // Unlike the anchor, this match is case-sensitive, and an unknown string gives -1,
            // which leaves renderMode as the base class set it.
            switch(config.triggerType)
            {
            case "FACE_DETECT":
                trigger = 0;
                break;
            case "LEFT_EYE_BLINK":
                trigger = 1;
                break;
            case "EYE_BLINK":
                trigger = 2;
                break;
            case "RIGHT_EYE_BLINK":
                trigger = 3;
                break;
            case "KISS":
                trigger = 4;
                break;
            case "SMILE":
                trigger = 5;
                break;
            case "ALWAYS":
                trigger = 6;
                break;
            default:
                trigger = -1;
            }

            // The five expression triggers also set blinkPending. FACE_DETECT and ALWAYS draw
            // without waiting, and ALWAYS (renderMode 1) draws even when no landmarks are found.
            switch(trigger)
            {
            case 0:
                this.renderMode = 2;
                break;
            case 1:
                this.renderMode = 8;
                this.blinkPending = true;
                return;
            case 2:
                this.renderMode = 7;
                this.blinkPending = true;
                return;
            case 3:
                this.renderMode = 9;
                this.blinkPending = true;
                return;
            case 4:
                this.renderMode = 19;
                this.blinkPending = true;
                return;
            case 5:
                this.renderMode = 18;
                this.blinkPending = true;
                return;
            case 6:
                this.renderMode = 1;
                return;
            default:
                break;
            }
        }
    }

    @Override
    public final synchronized void addBitmap(Bitmap bitmap)
    {
        // After release, new bitmaps are ignored; the method is synchronized so the size fields
        // change together with the frame added by the superclass.
        if(!this.released)
        {
            super.addBitmap(bitmap);
            this.bitmapWidth = (float)bitmap.getWidth();
            this.bitmapHeight = (float)bitmap.getHeight();
        }
    }

    @Override
    public final void draw(geometry.ImageTransform viewTransform, boolean mirrored, long time)
    {
        // Nothing is drawn without textures or a shader program, or once released.
        if(!this.released && this.textureIds != null && this.textureIds.length != 0 && this.program != null)
        {
            int mode = this.renderMode;
            FrameSinkProcessor processor = this.scene;
            // Only drawn while a face is tracked, unless the sticker is always shown
            if(mode == 1 || processor.gestureTracker.getLandmarks() != null)
            {
                // The first drawn frame starts the animation clock.
                if(this.startTime == 0L)
                {
                    this.startTime = time;
                }

                long start = this.startTime;
                long elapsed = time - start;
                long interval = this.frameIndex;
                // Whole intervals are consumed and the remainder is carried over, e.g. interval 33
                // and elapsed 100 give 3 steps, and startTime moves by 99 so 1 ms counts toward
                // the next frame.
                if(elapsed > interval)
                {
                    long steps = elapsed / interval;
                    int frameSteps = (int)steps;
                    this.frameIndex2 = (this.frameIndex2 + frameSteps) % this.textureIds.length;
                    this.frameCount += frameSteps;
                    this.startTime = steps * interval + start;
                }

                if(this.blinkPending)
                {
                    // Expression-triggered stickers invert the mirrored flag, which changes both
                    // the landmark lookups and the vertex mirroring below.
                    mirrored = mirrored != true;
                    boolean done = this.winkDone;
                    Expression winkBoth = Expression.WINK_BOTH;
                    Expression winkLeft = Expression.WINK_LEFT;
                    Expression winkRight = Expression.WINK_RIGHT;
                    Expression smile = Expression.SMILE;
                    Expression kiss = Expression.KISS;
                    // Polls the camera for the expression that matches renderMode until it is
                    // seen; case 0 marks the trigger done at once without polling.
                    if(!done)
                    {
                        CameraSource camera = (CameraSource)processor.gestureTracker;
                        if(camera != null)
                        {
                            switch(enums.AlignmentMode.ordinal(this.renderMode))
                            {
                            case 0:
                                this.winkDone = true;
                                break;
                            case 6:
                                this.checkExpression(camera, time, winkBoth);
                                break;
                            case 7:
                                this.checkExpression(camera, time, winkLeft);
                                break;
                            case 8:
                                this.checkExpression(camera, time, winkRight);
                                break;
                            case 17:
                                this.checkExpression(camera, time, smile);
                                break;
                            case 18:
                                this.checkExpression(camera, time, kiss);
                                break;
                            default:
                                break;
                            }
                        }
                    }

                    // Until the expression is detected, nothing is drawn this frame.
                    if(!this.winkDone)
                    {
                        return;
                    }

                    // After frameThreshold frames since detection, the trigger resets and the
                    // camera's record of the expression is cleared, so it must occur again; this
                    // frame is not drawn.
                    if(this.frameCount >= this.frameThreshold)
                    {
                        CameraSource camera = (CameraSource)processor.gestureTracker;
                        if(camera == null)
                        {
                            return;
                        }

                        this.winkDone = false;
                        switch(enums.AlignmentMode.ordinal(this.renderMode))
                        {
                        case 6:
                            camera.clearExpression(winkBoth);
                            break;
                        case 7:
                            camera.clearExpression(winkLeft);
                            break;
                        case 8:
                            camera.clearExpression(winkRight);
                            break;
                        case 17:
                            camera.clearExpression(smile);
                            break;
                        case 18:
                            camera.clearExpression(kiss);
                            break;
                        default:
                            break;
                        }

                        return;
                    }
                }

                GLES20.glEnable(GLES20.GL_BLEND);
                // Premultiplied-alpha blending adds the source colour and scales the destination
                // by one minus source alpha.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glActiveTexture('蓀');
                // Binds the texture of the current animation frame.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[this.frameIndex2]);
                this.program.use();
                label159:
                {
                    // In ALWAYS mode the smoothed position is never updated, so lastX and lastY
                    // stay at their earlier values, 0 at first.
                    if(this.renderMode != 1)
                    {
                        GestureTracker gestureTracker = processor.gestureTracker;
                        FaceState state = this.tracker;
                        if(gestureTracker != null)
                        {
                            LandmarkSpec spec = state.spec;
                            int[] indices = spec.indices;
                            Point point = gestureTracker.getPointState(indices[0], mirrored);
                            if(point != null)
                            {
                                int x = point.x;
                                int y = point.y;
                                // When the two position indices differ, the anchor is their
                                // midpoint, as for MOUTH with points 61 and 64.
                                if(indices[0] != indices[1])
                                {
                                    Point second = gestureTracker.getPointState(indices[1], mirrored);
                                    if(second == null)
                                    {
                                        // A missing second point skips smoothing, so the previous
                                        // position and size are kept.
                                        break label159;
                                    }

                                    x = (point.x + second.x) / 2;
                                    y = (point.y + second.y) / 2;
                                }

                                Point left = gestureTracker.getPointState(indices[2], mirrored);
                                if(left != null)
                                {
                                    Point right = gestureTracker.getPointState(indices[3], mirrored);
                                    if(right != null)
                                    {
                                        double dx = Math.pow(right.x - left.x, 2.0D);
                                        // Size is the distance between the two width landmarks
                                        // times the spec scale, e.g. points (100,200) and
                                        // (160,280) give sqrt(3600 + 6400) = 100, times 1.4 = 140.
                                        int size = (int)(Math.sqrt(Math.pow(right.y - left.y, 2.0D) + dx) * spec.scale);
                                        long now = SystemClock.elapsedRealtime();
                                        // Larger jitter tolerance once the position has been stable for a while
                                        int threshold;
                                        // For example, 600 ms after the last update a 5 px move is
                                        // ignored, while within 500 ms a 2 px move is accepted.
                                        if(now - state.lastUpdateTime >= 500L)
                                        {
                                            threshold = 10;
                                        }
                                        else
                                        {
                                            threshold = 1;
                                        }

                                        // Each axis updates on its own, and size is stored only
                                        // when an axis moves, so a size change with no movement is
                                        // held back.
                                        if(Math.abs(x - state.lastX) > threshold)
                                        {
                                            state.lastX = x;
                                            state.lastSize = size;
                                            state.lastUpdateTime = now;
                                        }

                                        if(Math.abs(y - state.lastY) > threshold)
                                        {
                                            state.lastY = y;
                                            state.lastSize = size;
                                            state.lastUpdateTime = now;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The centre has w = 1 and the corner offsets have w = 0 going in, so each sum
                // below starts as a point.
                geometry.Vector4 corner = this.computeCorner();
                geometry.Vector4[] corners = this.computeVertices(mirrored);
                this.vertexBuffer.position(0);

                // Each vertex is centre plus offset, passed through viewTransform and written as
                // four floats in corner order 0 to 3.
                for(geometry.Vector4 offset : corners) {
                    geometry.Vector4 vertex = this.scratchVertex;
                    if (corner != vertex) {
                        vertex.x = corner.x;
                        vertex.y = corner.y;
                        vertex.z = corner.z;
                        vertex.w = corner.w;
                    }
                    vertex.x += offset.x;
                    vertex.y += offset.y;
                    vertex.z += offset.z;
                    vertex.w += offset.w;
                    viewTransform.apply(vertex);
                    this.vertexBuffer.put(vertex.x);
                    this.vertexBuffer.put(vertex.y);
                    this.vertexBuffer.put(vertex.z);
                    this.vertexBuffer.put(vertex.w);
                }
                // Positions have four components, matching the four floats written per vertex.
                GLES20.glEnableVertexAttribArray(this.positionLocation);
                this.vertexBuffer.position(0);
                GLES20.glVertexAttribPointer(this.positionLocation, 4, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
                GLES20.glEnableVertexAttribArray(uvLocation);
                this.uvBuffer.position(0);
                GLES20.glVertexAttribPointer(uvLocation, 2, GLES20.GL_FLOAT, false, 0, this.uvBuffer);

                this.indexBuffer.position(0);
                // Six indices draw the two triangles set up in the constructor.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
                // Restores GL state so later draws start without blending, program or texture
                // bound.
                GLES20.glDisableVertexAttribArray(this.positionLocation);
                GLES20.glDisableVertexAttribArray(uvLocation);
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glUseProgram(0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
    }

    /**
     * Moves all corners together by a shift chosen from the anchor code: x by the negative of a
     * chosen corner or edge midpoint x, y by the positive of its y. Case 4 applies no shift, and
     * codes outside the cases return unchanged.
     */
    public void centerQuad(geometry.Vector4[] corners, boolean mirrored)
    {
        float shiftX = 0.0F;
        float shiftY = 0.0F;
        switch(enums.AlignmentMode.ordinal(this.anchor))
        {
        case 0:
            // For example, corners[2] = (50, 30) and corners[3] = (-50, 30) give shiftX = 0 and
            // shiftY = 30.
            shiftX = -(corners[2].x + corners[3].x) / 2.0F;
            shiftY = (corners[2].y + corners[3].y) / 2.0F;
            break;
        case 1:
            shiftX = -(corners[0].x + corners[3].x) / 2.0F;
            shiftY = (corners[0].y + corners[3].y) / 2.0F;
            break;
        case 2:
            shiftX = -(corners[1].x + corners[2].x) / 2.0F;
            shiftY = (corners[1].y + corners[2].y) / 2.0F;
            break;
        case 3:
            shiftX = -(corners[0].x + corners[1].x) / 2.0F;
            shiftY = (corners[0].y + corners[1].y) / 2.0F;
            break;
        case 4:
            shiftX = 0.0F;
            shiftY = 0.0F;
            break;
        case 5:
            shiftX = -corners[3].x;
            shiftY = corners[3].y;
            break;
        case 6:
            shiftX = -corners[0].x;
            shiftY = corners[0].y;
            break;
        case 7:
            shiftX = -corners[2].x;
            shiftY = corners[2].y;
            break;
        case 8:
            shiftX = -corners[1].x;
            shiftY = corners[1].y;
            break;
        default:
            return;
        }

        for(geometry.Vector4 corner : corners)
        {
            corner.x += shiftX;
            corner.y += shiftY;
        }

    }

    /**
     * Reads the expression's detection time under the map's lock. On the first query for an
     * expression, it stores Long.MAX_VALUE and asks the detector to watch it, so the trigger
     * cannot fire until the camera stores a real time. A time earlier than this frame restarts the
     * animation from frame 0.
     */
    public final void checkExpression(CameraSource camera, long time, Expression expression)
    {
        Long since;
        since = null;
        // When gestures are disabled, since stays null and the trigger never fires.
        if(CameraSource.gesturesEnabled)
            synchronized (camera.expressionTimes)
            {
                if (camera.expressionTimes.containsKey(expression))
                    since = (Long) camera.expressionTimes.get(expression);
                else
                {
                    camera.expressionTimes.put(expression, Long.MAX_VALUE);
                    camera.expressionDetector.watch(expression);
                }
            }

        if(since != null && since < time)
        {
            this.winkDone = true;
            this.startTime = time;
            this.frameIndex2 = 0;
            this.frameCount = 0;
        }

    }

    /**
     * Returns the shared faceCorner set to the smoothed landmark position with w = 1; callers must
     * not keep or modify it across calls.
     */
    public geometry.Vector4 computeCorner()
    {
        geometry.Vector4 corner = this.faceCorner;
        float x = this.tracker.lastX;
        float y = this.tracker.lastY;
        corner.set(x, y, 0.0F, 1);
        return faceCorner;
    }

    public geometry.Vector4[] computeVertices(boolean mirrored)
    {
        GestureTracker gestureTracker = scene.gestureTracker;
        // Dividing by cos(pitch) widens the quad as the head tilts, e.g. size 140 at 60 degrees
        // gives 140 / 0.5 = 280.
        float pitch = (float)Math.toRadians(gestureTracker.getPitch());
        float width = (float)this.tracker.lastSize / (float)Math.cos(pitch);
        // Height keeps the bitmap's aspect ratio at the computed width.
        float height = this.bitmapHeight * width / this.bitmapWidth;
        float shiftX = this.offsetX * width;
        float shiftY = -this.offsetY * width;
        float smoothedX = gestureTracker.smoothedX;
        // A negative smoothedX scales the vertical shift by 1 + sin(angle), e.g. -30 degrees
        // halves it.
        if(smoothedX < 0.0F)
        {
            shiftY *= (float)Math.sin(Math.toRadians(smoothedX)) + 1.0F;
        }

        if(mirrored)
        {
            shiftX *= -1.0F;
        }

        // Corners are centred on the origin with w = 0, ordered (-,-), (+,-), (+,+), (-,+), with
        // scaleFactor applied to both halves.
        float halfWidth = width / 2.0F * this.scaleFactor;
        float halfHeight = height / 2.0F * this.scaleFactor;

        quadCorners[0].set(-halfWidth, -halfHeight, 0.0f, 0.0f);
        quadCorners[1].set(halfWidth, -halfHeight, 0.0f, 0.0f);
        quadCorners[2].set(halfWidth, halfHeight, 0.0f, 0.0f);
        quadCorners[3].set(-halfWidth, halfHeight, 0.0f, 0.0f);

        if(mirrored && transform == null) {
            float[] aspectMatrix = RenderUtils.buildAspectMatrix(new float[16], true, 1.0F, 1.0F);
            transform = new geometry.ImageTransform();
            transform.setMatrix(aspectMatrix);
        }

        CameraSource camera = (CameraSource)scene.gestureTracker;
        Object lock;
        GestureState gestureState;
        lock = camera.lock;
        // Under the camera lock, the gesture state is used when ready. Otherwise, if an update is
        // pending, getPitch is called and the state is reread; failing both, it is null and
        // skipped below.
        synchronized (lock) {
            gestureState = camera.gestureState;
            if (!gestureState.ready) {
                if (camera.pendingUpdate == null) {
                    gestureState = null;
                } else {
                    camera.getPitch();
                    gestureState = camera.gestureState;
                }
            }
        }
        geometry.ImageTransform trackingTransform = scene.gestureTracker.getTrackingState();

        // Mirrored corners go through the cached transform before the anchor shift.
        if(mirrored) {
            for (geometry.Vector4 corner : quadCorners) {
                transform.apply(corner);
            }
        }

        centerQuad(quadCorners, mirrored);

        for(geometry.Vector4 corner : quadCorners)
        {
            if(gestureState != null)
            {
                gestureState.apply(corner);
                float depth = corner.z;
                // Depth from the gesture state stretches the quad vertically
                if(depth != 0.0F)
                {
                    // For example, depth 400 stretches y by 400 / 2000 + 1 = 1.2, and z is then
                    // reset to 0.
                    corner.y = (depth / 2000.0F + 1.0F) * corner.y;
                    corner.z = 0.0F;
                }
            }

            corner.x += shiftX;
            corner.y += shiftY;
            if(trackingTransform != null)
            {
                trackingTransform.apply(corner);
            }
        }

        // The tracker's landmarkCount is used as a rotation in degrees; 0 becomes 90, 180 becomes
        // 270, and other values pass unchanged.
        int rotation = scene.gestureTracker.landmarkCount;
        if(rotation == 0)
        {
            rotation = 90;
        }
        else if(rotation == 180)
        {
            rotation = 270;
        }

        Matrix.setRotateM(this.rotationMatrix, 0, -rotation, 0.0F, 0.0F, 1.0F);
        float[] matrix = this.rotationMatrix;

        // Rotate around the texture centre
        matrix[12] += (matrix[0] + matrix[4]) * -0.5f;
        matrix[13] += (matrix[1] + matrix[5]) * -0.5f;
        // Adding 0.5 after subtracting the rotated (0.5, 0.5) fixes that point. For example, at
        // -90 degrees m0 = 0, m4 = 1, m1 = -1, m5 = 0, giving translation (0, 1), and (0.5, 0.5)
        // maps to itself.
        matrix[12] += 0.5f;
        matrix[13] += 0.5f;

        texMatrix.setMatrix(matrix);

        for(geometry.Vector4 corner : quadCorners)
        {
            texMatrix.apply(corner);
        }

        // Returns the shared quadCorners array, which is overwritten on the next call.
        return quadCorners;
    }
}
