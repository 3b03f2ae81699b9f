/*
 * Compiles a vertex and a fragment shader, links them into a GLES20 program, and caches the
 * uniform and attribute locations asked for at construction. Callers look those locations up by
 * name, select the program with use(), and free it with release(). After release, use() does
 * nothing and programId is 0. Every GLES20 call here acts on the GL context current on the calling
 * thread, so construction, use() and release() must run where that context is current.
 */
package app.gl;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Locale;

public final class ShaderProgram {
    /**
     * Handle from glCreateProgram; set to 0 by release().
     */
    public int programId;
    public boolean released = false;
    /**
     * Name-to-location maps, filled only by the four-argument constructor; a name GL cannot find
     * is stored as -1.
     */
    public final HashMap uniformLocations = new HashMap();
    public final HashMap attribLocations = new HashMap();
    /**
     * Cached locations of the "in_pos" and "in_tc" attributes; they stay -1 unless those names are
     * in the attribNames passed at construction.
     */
    public int positionLocation = -1;
    public int texCoordLocation = -1;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        // Both shaders are compiled before the program exists, so a compile error throws before
        // glCreateProgram is ever called.
        int vertexShader = compileShader(35633, vertexSource);
        int fragmentShader = compileShader(35632, fragmentSource);
        int program = GLES20.glCreateProgram();
        this.programId = program;
        // A program id of 0 means creation failed, and the GL error code is put in the exception
        // text.
        if (program == 0) {
            throw new RuntimeException("glCreateProgram() failed. GLES20 error: " + GLES20.glGetError());
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(this.programId, fragmentShader);
        GLES20.glLinkProgram(this.programId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Any link status other than 1 counts as a failure, and the program's info log is thrown
        // as the message.
        if (linkStatus[0] != 1) {
            throw new RuntimeException("Link Error:" + GLES20.glGetProgramInfoLog(this.programId));
        }
        // The shader objects are deleted once linking succeeds; GL keeps them alive while they are
        // attached to the program, so the linked program still works.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * Example: attribNames {"in_pos","in_tc"} fill both cached fields, and with an empty array
     * both stay -1.
     */
    public ShaderProgram(String vertexSource, String fragmentSource, String[] uniformNames, String[] attribNames) {
        this(vertexSource, fragmentSource);
        for (String uniformName : uniformNames) {
            this.uniformLocations.put(uniformName, Integer.valueOf(GLES20.glGetUniformLocation(this.programId, uniformName)));
        }
        for (String attribName : attribNames) {
            this.attribLocations.put(attribName, Integer.valueOf(GLES20.glGetAttribLocation(this.programId, attribName)));
        }
        this.positionLocation = getAttribLocation("in_pos");
        this.texCoordLocation = getAttribLocation("in_tc");
    }

    /**
     * Returns the new shader handle, or throws with the type number and GL's info log if the
     * compile status is anything but 1.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != 1) {
            throw new RuntimeException(String.format(Locale.US, "Shader(%d) compile fails: %s", Integer.valueOf(type), GLES20.glGetShaderInfoLog(shader)));
        }
        return shader;
    }

    /**
     * Returns -1 for names not passed at construction, the same value GL uses for a location it
     * cannot find.
     */
    public final int getAttribLocation(String name) {
        Integer num = (Integer) this.attribLocations.get(name);
        if (num == null) {
            return -1;
        }
        return num.intValue();
    }

    public final int getUniformLocation(String name) {
        Integer num = (Integer) this.uniformLocations.get(name);
        if (num == null) {
            return -1;
        }
        return num.intValue();
    }

    /**
     * Idempotent: the released flag makes a second call return early, so glDeleteProgram runs at
     * most once.
     */
    public final void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        GLES20.glDeleteProgram(this.programId);
        this.programId = 0;
    }

    /**
     * Does nothing after release(), so a deleted program id is never bound.
     */
    public final void use() {
        if (this.released) {
            return;
        }
        GLES20.glUseProgram(this.programId);
    }
}
