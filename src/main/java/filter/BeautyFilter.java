/*
 * Blurs a GL texture for the outgoing video in render-to-texture passes, using FilterCache's
 * program, texture and framebuffer helpers. setSize must run on the GL thread before process,
 * since process returns 0 until both framebuffers exist. configure and setLevel only store values
 * that the next process reads. Each round ping-pongs: the input is blurred across into
 * textures[0], and that is blurred down into textures[1], which is both the next round's input and
 * the result. release frees only this filter's textures and framebuffers.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A Gaussian blur of a video frame in GLES 2.0. Each of count passes draws the separable kernel
 * across, into the first framebuffer, then down, into the second, whose texture is the result.
 */
public class BeautyFilter {

    /** Taps 1..r on each side of the centre, weighted exp(-x^2 / 2s^2), d apart; at most 32. */
    private static final String BLUR = "precision mediump float;\n"
            + "uniform sampler2D t; uniform vec2 d; uniform float r; uniform float s; varying vec2 v;\n"
            + "void main() {\n"
            + "  vec4 sum = texture2D(t, v); float total = 1.0;\n"
            + "  for (int i = 1; i <= 32; i++) {\n"
            + "    float x = float(i);\n"
            + "    if (x > r) break;\n"
            + "    float w = exp(-x * x / (2.0 * s * s));\n"
            + "    sum += (texture2D(t, v + d * x) + texture2D(t, v - d * x)) * w;\n"
            + "    total += 2.0 * w;\n"
            + "  }\n"
            + "  gl_FragColor = sum / total;\n"
            + "}\n";

    /** The full-frame quad as a strip: x, y, u, v for each corner. */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[] {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

    /**
     * count is the number of rounds, radius the taps on each side (the shader stops at 32) and
     * sigma the Gaussian's width in taps; with radius 16 and sigma 16 the outermost tap weighs
     * exp(-0.5), about 0.61 of the centre.
     */
    private int count = 1;
    private int radius = 16;
    private float sigma = 16f;
    private int level;
    /**
     * The size the textures were made for; 0 means none are held, as release leaves them.
     */
    private int width;
    private int height;
    private final int[] textures = new int[2];
    private final int[] framebuffers = new int[2];

    public BeautyFilter(Context context) {
    }

    public void configure(int count, int radius, float sigma) {
        this.count = count;
        this.radius = radius;
        this.sigma = sigma;
    }

    /** The strength: taps are 1 + level / 10 texels apart, so a higher level blurs wider. */
    public void setLevel(int level) {
        this.level = level;
    }

    /** Makes the two textures and framebuffers for frames of this size, when it changes. */
    public void setSize(int width, int height) {
        // The same size keeps the textures. Before the first allocation the release deletes
        // nothing, as FilterCache.delete skips ids of 0.
        if (width == this.width && height == this.height) return;
        release();
        this.width = width;
        this.height = height;
        for (int i = 0; i < 2; i++) {
            textures[i] = FilterCache.texture(width, height);
            framebuffers[i] = FilterCache.framebuffer(textures[i]);
        }
    }

    /** Enabled: the blurred frame's texture, or 0 when it cannot draw. Not enabled: the source. */
    public int process(int source, int width, int height, boolean enabled) {
        if (!enabled) return source;
        int program = FilterCache.program(BLUR);
        // A framebuffer of 0 means setSize has not run or FilterCache.framebuffer found it
        // incomplete; the caller then gets 0 rather than a half-drawn frame.
        if (program == 0 || framebuffers[0] == 0 || framebuffers[1] == 0) return 0;
        GLES20.glUseProgram(program);
        // Attributes 0 and 1 are the position and texture coordinate because FilterCache.program
        // binds p and c to them. The stride of 16 bytes skips the other pair of each corner, and
        // position 2 starts the coordinates at u. The position is reset because put left it at the
        // end.
        QUAD.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "r"), radius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "s"), sigma);
        int step = GLES20.glGetUniformLocation(program, "d");
        // Tap spacing in texels, turned into texture coordinates by dividing by the frame size:
        // level 20 gives 3 texels, so across a 720-wide frame d is 3/720.
        float spread = 1 + level / 10f;
        GLES20.glViewport(0, 0, width, height);
        // The sampler t is never set, so it reads unit 0; that is why unit 0 is made active before
        // binding.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int input = source;
        for (int i = 0; i < count; i++) {
            draw(input, framebuffers[0], step, spread / width, 0);
            // The vertical pass reads what the horizontal one just wrote, so each round must keep
            // this order; the two one-dimensional passes together make the 2D Gaussian.
            draw(textures[0], framebuffers[1], step, 0, spread / height);
            input = textures[1];
        }
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        // Rebinding the default framebuffer keeps later drawing from landing in textures[1].
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return textures[1];
    }

    /**
     * Binds the target, then the source, then sets the step; the quad and program are set up by
     * process, so this only works inside it.
     */
    private static void draw(int texture, int framebuffer, int step, float dx, float dy) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform2f(step, dx, dy);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Frees the textures and framebuffers; the program stays in FilterCache. */
    public void release() {
        for (int i = 0; i < 2; i++) {
            // FilterCache.delete skips zeros, so a second release deletes nothing.
            FilterCache.delete(textures[i], framebuffers[i]);
            textures[i] = 0;
            framebuffers[i] = 0;
        }
        width = 0;
        height = 0;
    }
}
