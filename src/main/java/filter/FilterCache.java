/*
 * Builds GL objects and keeps them in static state shared by every filter in the process: one
 * program per fragment source string and one black texture. The cache does not record which
 * context made an id, so after the context is lost the old ids keep coming back until clear runs.
 * texture and framebuffer hand out new objects that the caller owns and frees through delete.
 * program and black are synchronized because they read and fill the shared state.
 */
package filter;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The GL objects the filters share on the current GL context: the programs, by fragment shader, and
 * the black texture. clear() frees them; it must run while that context is current.
 */
public class FilterCache {

    /** Draws a quad whose position is attribute 0 and texture coordinate attribute 1. */
    private static final String VERTEX = "attribute vec4 p; attribute vec2 c; varying vec2 v;\n"
            + "void main() { gl_Position = p; v = c; }\n";

    /**
     * Keyed by the whole fragment source, so filters passing the same string share one program; a
     * value of 0 marks a source that failed.
     */
    private static final Map<String, Integer> programs = new HashMap<>();
    private static int black;
    private static int blackWidth;
    private static int blackHeight;

    /** The linked program for this fragment shader, or 0 when it does not compile or link. */
    static synchronized int program(String fragment) {
        Integer cached = programs.get(fragment);
        if (cached != null) return cached;
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        // Binding before the link fixes p at 0 and c at 1, the indices BeautyFilter passes to
        // glVertexAttribPointer.
        GLES20.glBindAttribLocation(program, 0, "p");
        GLES20.glBindAttribLocation(program, 1, "c");
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Only the link status is checked, so a shader that does not compile shows up here as a
        // failed link.
        if (status[0] == 0) {
            Log.e("FilterCache", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // A failed program is kept as 0 too, so that it is not rebuilt for every frame.
        programs.put(fragment, program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // Freed with the program it is attached to.
        GLES20.glDeleteShader(shader);
        return shader;
    }

    /** A black texture of this size, made once per size; it stays valid until clear(). */
    static synchronized int black(int width, int height) {
        // Rebuilt when none exists or the size differs: a call for 1280 by 720 after one for 640
        // by 480 deletes the earlier texture, so an id handed out for the old size no longer names
        // it.
        if (black == 0 || width != blackWidth || height != blackHeight) {
            delete(black, 0);
            black = texture(width, height);
            blackWidth = width;
            blackHeight = height;
            // A throwaway framebuffer, used only to clear the new texture to opaque black; it is
            // deleted once cleared, while the texture stays.
            int framebuffer = framebuffer(black);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            delete(0, framebuffer);
        }
        return black;
    }

    /** A new RGBA texture of this size. */
    static int texture(int width, int height) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Linear filtering blends neighbouring texels for the blur's taps that fall between them,
        // and clamping keeps taps past an edge from wrapping round to the other side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A null pixel pointer allocates storage without uploading anything, so the contents are
        // undefined until drawn or cleared.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return id[0];
    }

    /** A new framebuffer drawing into this texture, or 0 when it is not complete. */
    static int framebuffer(int texture) {
        int[] id = new int[1];
        GLES20.glGenFramebuffers(1, id, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // The framebuffer is checked while bound and is unbound before returning either way, so
        // callers never find it left bound.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) return id[0];
        delete(0, id[0]);
        return 0;
    }

    /** Deletes this texture and framebuffer; 0 stands for none. */
    static void delete(int texture, int framebuffer) {
        if (texture != 0) GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
    }

    public static synchronized void clear() {
        // Skips the 0 entries that mark failed programs, since they name no GL object.
        for (int program : programs.values()) {
            if (program != 0) GLES20.glDeleteProgram(program);
        }
        programs.clear();
        // blackWidth and blackHeight may keep their values, but black of 0 makes the next black
        // call rebuild anyway.
        delete(black, 0);
        black = 0;
    }
}
