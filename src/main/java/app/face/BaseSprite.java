/*
 * Holds the GL resources a sprite draws with. Decoded bitmaps are queued by addBitmap,
 * uploadTextures turns them into textures, initProgram builds a textured-quad shader, and
 * allocateBuffers makes direct buffers. addBitmap, uploadTextures and release lock the instance,
 * so bitmaps can be queued from another thread while the GL work runs where a context is current.
 * After release, the released flag turns later release calls into no-ops and makes addBitmap drop
 * new bitmaps.
 */
package app.face;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import app.gl.ShaderProgram;
import geometry.ImageTransform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import static android.opengl.GLES20.*;

public abstract class BaseSprite {
	public final FrameSinkProcessor scene;
    public final StickerConfig config;
    /**
     * Raw list of Bitmap objects waiting for upload; uploadTextures empties it.
     */
    public final ArrayList bitmaps;
    public boolean released;
    public String resourceName;
    public int[] textureIds;
    public ShaderProgram program;
    public int positionLocation, uvLocation;
    public int samplerLocation;
    public FloatBuffer vertexBuffer, uvBuffer;
    public ShortBuffer indexBuffer;
    public float vertices[];
    public short indices[];
    public int renderMode = 2;
    public long startTime = 0;
    public int frameIndex = 0;

    public BaseSprite(FrameSinkProcessor cx, StickerConfig config) {
        super();
        this.scene = cx;
        this.released = false;
        this.config = config;
        this.resourceName = config.resourceName;
        this.textureIds = null;
        this.program = null;
        this.positionLocation = this.uvLocation = this.samplerLocation = -1;
        this.vertices = null;
        this.indices = null;
        this.vertexBuffer = this.uvBuffer = null;
        this.indexBuffer = null;
        this.bitmaps = new ArrayList();
    }

    public synchronized void addBitmap(Bitmap bitmap) {
        if (released) return;
        bitmaps.add(bitmap);
    }

    /**
     * Bitmaps still queued are recycled here because no upload consumed them. Each GL object and
     * buffer is nulled after it is freed.
     */
    public synchronized final void release() {
        if (released) return;
        released = true;
        if (bitmaps != null) {
            for(Object temp : bitmaps) {
                Bitmap bitmap = (Bitmap) temp;
                bitmap.recycle();
            }
            bitmaps.clear();
        }
        if (textureIds != null) {
            glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }
        if (program != null) {
            program.release();
            program = null;
        }
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (uvBuffer != null) {
            uvBuffer.clear();
            uvBuffer = null;
        }
        if (indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }
    }

    /**
     * The position buffer gets 16 bytes, room for one float vec4, for each pair of values in
     * vertices: 8 values give 64 bytes. vertices itself goes into uvBuffer as texture coordinates,
     * and vertexBuffer is left unfilled here. Returns false without creating any buffer when
     * either array is missing.
     */
    public final boolean allocateBuffers() {
        if (vertices == null) return false;
        if (indices == null) return false;
        FloatBuffer buffer;
        buffer = ByteBuffer.allocateDirect(vertices.length / 2 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer = buffer;
        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer = buffer;
        uvBuffer.put(vertices);
        // Rewinding to 0 makes later reads start at the first element instead of after the data
        // just written.
        uvBuffer.position(0);
        ShortBuffer buffer2 = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer = buffer2;
        indexBuffer.put(indices);
        indexBuffer.position(0);
        return true;
    }

    /**
     * Issues GL calls, so it needs a current GL context like the other GL methods.
     */
    public final void initProgram() {
        String vertexShader =
            "attribute mediump vec4 a_Position;" +
            "attribute mediump vec2 a_TexCoordinate;" +
            "varying mediump vec2 v_TexCoordinate;" +
            "void main() {" +
            "    gl_Position = a_Position;" +
            "    v_TexCoordinate = a_TexCoordinate;" +
            "}";
        String fragmentShader =
            "uniform sampler2D u_Texture;" +
            "varying mediump vec2 v_TexCoordinate;" +
            "void main() {" +
            "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);" +
            "}";
        program = new ShaderProgram(
                vertexShader, fragmentShader,
                new String[]{"u_Texture"},
                new String[]{"a_Position", "a_TexCoordinate"});
        samplerLocation = program.getUniformLocation("u_Texture");
        positionLocation = program.getAttribLocation("a_Position");
        uvLocation = program.getAttribLocation("a_TexCoordinate");
        // The sampler is pointed at texture unit 0, the unit uploadTextures binds to, and then the
        // program is unbound.
        program.use();
        glUniform1i(samplerLocation, 0);
        glUseProgram(0);
    }

    /**
     * Replaces all current textures with one per queued bitmap, in list order, so texture i comes
     * from the i-th bitmap added. With nothing queued it returns early and keeps the old textures.
     */
    public synchronized final void uploadTextures() {
        final ArrayList bitmaps = this.bitmaps;
        final int size = bitmaps.size();
        if (size == 0) return;
        int[] textureIds = new int[size];
        if (this.textureIds != null) {
            glDeleteTextures(this.textureIds.length, this.textureIds, 0);
        }
        glGenTextures(size, this.textureIds = textureIds, 0);
        for(int i = 0; i < size; i++) {
            Bitmap bitmap = (Bitmap) bitmaps.get(i);
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureIds[i]);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            glBindTexture(GL_TEXTURE_2D, 0);
            // Each bitmap is recycled once its pixels are in GL, and the list is then cleared. The
            // next upload therefore sees only bitmaps added after this one.
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    public abstract void draw(ImageTransform imageTransform, boolean landscape, long tag);
}
