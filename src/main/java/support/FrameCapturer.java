/*
 * Runs across threads: the window timer fires on the main thread and onFrame on the GL thread, so
 * every method touching the window state is synchronized. Each capture starts a new paths list,
 * and finish hands that list to Dart as it is, so a later window never alters a list already sent.
 * onGlContextCreated must run on the GL context before frames arrive, since onFrame reads pixels
 * through its framebuffer.
 */
package support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import perf.PerfLog;
import plugin.bridge.AixiNativePlugin;

/**
 * Captures outgoing video frames as JPEG files on request. capture opens a window; during it
 * onFrame (GL thread) keeps at most one frame per interval and frameCount frames in all, each read
 * from its texture, scaled so its longer side is at most maxSize. When the frames are in or the
 * window closes, Dart gets captureRTCVideoFrame with the files' paths, on the main thread.
 */
public class FrameCapturer {

    private final CloudConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending window end by
     * identity.
     */
    private final Runnable windowEnd = this::finish;
    private int frameCount;
    private int quality;
    private int maxSize;
    private long interval;
    private boolean enabled;
    private int framebuffer;
    private boolean open;
    private long lastFrame;
    private List<String> paths = new ArrayList<>();

    public FrameCapturer(CloudConfig config) {
        this.config = config;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        PerfLog.log("capturer", PerfLog.Params.of("msg", message));
    }

    /** Makes the framebuffer that frames are read through, on the new context. */
    public void onGlContextCreated(Context context) {
        int[] id = new int[1];
        GLES20.glGenFramebuffers(1, id, 0);
        framebuffer = id[0];
    }

    public void onGlContextDestroyed() {
        GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
        framebuffer = 0;
    }

    /** Opens a window of windowMs for frames, while enabled. */
    public synchronized void capture(long windowMs) {
        if (!enabled) return;
        open = true;
        paths = new ArrayList<>();
        // Backdating lastFrame by one interval lets the first frame after capture through at once.
        lastFrame = SystemClock.elapsedRealtime() - interval;
        mainHandler.removeCallbacks(windowEnd);
        // Removing first means a capture during an open window restarts its timer and its list
        // instead of adding a second deadline.
        mainHandler.postDelayed(windowEnd, windowMs);
    }

    public synchronized void onFrame(int texture, int width, int height) {
        long now = SystemClock.elapsedRealtime();
        // With an interval of 500 ms, frames at 0, 300 and 600 ms keep the first and the third.
        if (!open || now - lastFrame < interval) return;
        lastFrame = now;
        // Four bytes per pixel in RGBA order, which copyPixelsFromBuffer copies into the ARGB_8888
        // bitmap as is.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        // GL rows run bottom up: the matrix flips them as it scales.
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, -scale);
        Bitmap scaled = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
        File dir = config.getCaptureDir();
        dir.mkdirs();
        // The millisecond time and the frame's index keep file names apart within a window and
        // across windows.
        File file = new File(dir, "rtc_frame_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            paths.add(file.getAbsolutePath());
        } catch (IOException e) {
            log("capture failed: " + e);
        }
        frame.recycle();
        scaled.recycle();
        // With frameCount 0 or less, the first kept frame closes the window.
        if (paths.size() >= frameCount) finish();
    }

    /** Closes the window and hands its paths to Dart on the main thread. */
    private synchronized void finish() {
        // Both the timer and the last frame can reach here; open lets only the first one report.
        if (!open) return;
        open = false;
        mainHandler.removeCallbacks(windowEnd);
        List<String> captured = paths;
        // captured keeps this list even if a new capture replaces paths before the post runs.
        mainHandler.post(() -> AixiNativePlugin.channel.invokeMethod("captureRTCVideoFrame", captured));
    }
}
