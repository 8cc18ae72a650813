/*
 * Tests the beauty pipeline the plug-in hooks into TRTCCloud's local video frame listener, on a GL
 * shadow that counts draws and records float uniforms. start sends starInVideoBeauty, takes the
 * listener and creates its GL context. frame then feeds a source texture SRC and returns the
 * texture id written to dst. selfRTCYellowState switches the blur, captureRTCVideoFrame requests
 * frames timed by the main looper's clock, and perf lines are read from blur_logs in the cache
 * folder.
 */
package plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Looper;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener.TRTCVideoFrameListener;

import common.MethodCall;
import filter.FilterCache;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

// Robolectric's GLES20 shadow gives ids from 1 up, links every program, completes every framebuffer;
// other GL calls do nothing. So the tests check which texture comes back.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoJobsTest.TestGl.class)
public class VideoJobsTest {

    /** A GL that keeps the float uniforms set and counts the draws; no program links on it when noLink. */
    @Implements(GLES20.class)
    public static class TestGl extends ShadowGLES20 {
        static boolean noLink;
        static final List<Float> uniforms = new ArrayList<>();
        static int draws;

        @Implementation
        protected static void glGetProgramiv(int program, int name, int[] value, int offset) {
            ShadowGLES20.glGetProgramiv(program, name, value, offset);
            // Overrides whatever parameter was queried with 0 when noLink, the link status
            // included.
            if (noLink) value[offset] = 0;
        }

        @Implementation
        protected static void glUniform1f(int location, float value) {
            uniforms.add(value);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }
    }

    /**
     * Far above the ids the shadow hands out from 1 up, so a returned id equal to it means the
     * source passed through untouched.
     */
    private static final int SRC = 9999;
    private final Host host = new Host();
    /**
     * The folder getBlurLogDir must answer and the perf log must write into.
     */
    private final File logDir = new File(host.activity.getCacheDir(), "blur_logs");

    @Before
    public void freshGl() {
        FilterCache.clear(); // its programs outlive a test
        // The shadow's statics also carry over between tests, so they are cleared here too.
        TestGl.noLink = false;
        TestGl.uniforms.clear();
        TestGl.draws = 0;
    }

    private TRTCVideoFrameListener start() {
        host.call("starInVideoBeauty", null);
        // The plug-in must have set a local process listener on the shared TRTCCloud;
        // onGLContextCreated is called as the SDK would before the first frame.
        TRTCVideoFrameListener frames = TRTCCloud.sharedInstance(host.activity).getLocalVideoProcessListener();
        frames.onGLContextCreated();
        return frames;
    }

    private static int frame(TRTCVideoFrameListener frames, int width, int height) {
        TRTCCloudDef.TRTCVideoFrame src = new TRTCCloudDef.TRTCVideoFrame();
        TRTCCloudDef.TRTCVideoFrame dst = new TRTCCloudDef.TRTCVideoFrame();
        src.texture.textureId = SRC;
        src.width = width;
        src.height = height;
        // Every frame must return 0; the texture id written to dst is what tells which path ran.
        assertEquals(0, frames.onProcessVideoFrame(src, dst));
        return dst.texture.textureId;
    }

    private void blur(boolean state) {
        blur(state, false);
    }

    private void blur(boolean state, boolean black) {
        Map<String, Object> args = new HashMap<>();
        args.put("state", state);
        // With count 2 the blur test expects four draws, while radius 10 and sigma 5 reach the
        // shader as the only float uniforms.
        args.put("count", 2);
        args.put("radius", 10);
        args.put("sigma", 5.0);
        args.put("black", black);
        host.call("selfRTCYellowState", args);
    }

    private String log() throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles returns null when the folder is missing, so a frame must have been processed
        // before this is called.
        for (File file : logDir.listFiles()) text.append(Files.readString(file.toPath()));
        return text.toString();
    }

    private static void later(long ms) {
        // Advances the main looper's clock and runs what falls due, which drives the capture
        // interval and window without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> captured() {
        List<MethodCall> calls = host.messenger.callsToDart;
        // All captured frames must arrive in exactly one captureRTCVideoFrame call, whose argument
        // is the list of saved image paths.
        assertEquals(1, calls.size());
        assertEquals("captureRTCVideoFrame", calls.get(0).method);
        return calls.get(0).arguments();
    }

    @Test
    public void starInVideoBeautyProcessesEachFrame() throws Exception {
        TRTCVideoFrameListener frames = start();
        assertEquals(SRC, frame(frames, 640, 480));
        String log = log();
        assertTrue(log.contains(" blur dt_ms=") && log.contains(" cap_push tot_ms="));
    }

    @Test
    public void selfRTCYellowStateTurnsTheBlurOnAndOff() {
        TRTCVideoFrameListener frames = start();
        blur(true);
        int blurred = frame(frames, 640, 480);
        assertNotEquals(SRC, blurred);
        assertNotEquals(0, blurred);
        // Uniforms are recorded in the order set; radius then sigma, each once, is all that is
        // expected.
        assertEquals(List.of(10f, 5f), TestGl.uniforms); // radius, sigma
        assertEquals(4, TestGl.draws); // two passes, across and down
        blur(true, true);
        // Black mode must give a texture that is neither the blurred output nor the source.
        int black = frame(frames, 640, 480);
        assertNotEquals(blurred, black);
        assertNotEquals(SRC, black);
        blur(false);
        // With the blur off, the source texture passes through again.
        assertEquals(SRC, frame(frames, 640, 480));
    }

    @Test
    public void aBlurThatCannotDrawSendsBlackNotTheSource() throws Exception {
        // No program links, so the blur cannot draw; the frame must still not be the source, and
        // the log must record a black line.
        TestGl.noLink = true;
        TRTCVideoFrameListener frames = start();
        blur(true);
        int black = frame(frames, 640, 480);
        assertNotEquals(SRC, black);
        assertNotEquals(0, black);
        assertTrue(log().contains(" black dt_ms="));
    }

    @Test
    public void endInVideoBeautyDropsTheListener() {
        start();
        host.call("endInVideoBeauty", null);
        // endInVideoBeauty must clear the listener to null.
        assertNull(TRTCCloud.sharedInstance(host.activity).getLocalVideoProcessListener());
    }

    @Test
    public void captureRTCVideoFrameSendsFourFramesOneEachInterval() {
        TRTCVideoFrameListener frames = start();
        host.messenger.send(Host.CHANNEL, "captureRTCVideoFrame", null);
        // Five rounds 600 ms apart, two frames each, with the second inside the interval and
        // skipped. Nothing may reach Dart before the fourth round. One call with four paths is
        // then expected, each image scaled from 1280×720 to 480×270, the same 16:9 ratio.
        for (int i = 0; i < 5; i++) {
            if (i == 3) assertTrue(host.messenger.callsToDart.isEmpty());
            frame(frames, 1280, 720);
            frame(frames, 1280, 720); // within the interval: skipped
            later(600);
        }
        List<String> paths = captured();
        assertEquals(4, paths.size());
        for (String path : paths) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            BitmapFactory.decodeFile(path, size);
            assertEquals(480, size.outWidth);
            assertEquals(270, size.outHeight);
        }
    }

    @Test
    public void aClosingWindowSendsWhatItCaught() {
        TRTCVideoFrameListener frames = start();
        host.messenger.send(Host.CHANNEL, "captureRTCVideoFrame", null);
        frame(frames, 320, 240);
        // One 320×240 frame, then 3 s with no more: the window must close and send that single
        // frame, still 320 wide.
        later(3000);
        List<String> paths = captured();
        assertEquals(1, paths.size());
        assertEquals(320, BitmapFactory.decodeFile(paths.get(0)).getWidth());
    }

    @Test
    public void getBlurLogDirAnswersWherePerfLogWrites() {
        // Processing one frame first makes the perf log folder exist and hold a file.
        frame(start(), 640, 480);
        assertEquals(logDir.getAbsolutePath(), host.call("getBlurLogDir", null).value);
        assertTrue(logDir.listFiles().length > 0);
    }
}
