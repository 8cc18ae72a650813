/*
 * Tests screen-capture reporting and window flags. On the callback path, the activity's internal
 * capture observer is reached by reflection and fired as the system would fire it. On the folder
 * path, SDK_INT is set to 33, the screenshot folders are made and files written into them, and
 * callsToDart is polled for screenshot and screenrecord calls. After disposeScreenRecord neither
 * path may report anything more.
 */
package plugin.bridge;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;

import android.app.IScreenCaptureObserver;
import android.os.Build;
import common.MethodCall;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    Host h = new Host();

    /**
     * Collects, in order, the arguments of every call to Dart with that method name.
     */
    List<Object> sent(String method) {
        List<Object> args = new ArrayList<>();
        for (MethodCall c : h.messenger.callsToDart) if (c.method.equals(method)) args.add(c.arguments);
        return args;
    }

    @Test
    public void captureCallbackCallsScreenshotBack() throws Exception {
        assertTrue(h.call("watchScreenRecordStatus", null).done);
        // The system calls the activity's callbacks through this.
        IScreenCaptureObserver system = ReflectionHelpers.getField(
                ReflectionHelpers.getField(h.activity, "mScreenCaptureCallbackHandler"), "mObserver");
        // One capture must give exactly one screenshot call; after disposeScreenRecord the same
        // observer call must add none.
        system.onScreenCaptured();
        Host.idle();
        assertEquals(1, sent("screenshot").size());
        assertTrue(h.call("disposeScreenRecord", null).done);
        system.onScreenCaptured();
        Host.idle();
        assertEquals(1, sent("screenshot").size());
    }

    static void write(String path) throws IOException {
        // Appends 64 zero bytes, creating the file if needed, so each write grows the file.
        Files.write(Path.of(path), new byte[64], StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    boolean waitFor(String method, Object arg, long millis) throws InterruptedException {
        // Polls every 20 ms, idling the main looper each round, until a call with that argument is
        // seen or the time ends.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.idle();
            if (sent(method).contains(arg)) return true;
        }
        return false;
    }

    @Test
    public void foldersWatchedBeforeAndroid14() throws Exception {
        // Forces SDK 33 so the folder-watching path the test name refers to is taken.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        for (AixiNativePlugin.ScreenshotDir d : AixiNativePlugin.ScreenshotDir.values()) new File(d.getPath()).mkdirs();
        String dir = AixiNativePlugin.ScreenshotDir.PICTURES.getPath();
        assertTrue(h.call("watchScreenRecordStatus", null).done);
        write(dir + "a.png");
        assertTrue(waitFor("screenshot", dir + "a.png", 5000));
        // The same video file is written twice; a screenrecord call carrying true must follow.
        write(dir + "v.mp4");
        write(dir + "v.mp4");
        assertTrue(waitFor("screenrecord", true, 5000));
        assertTrue(h.call("disposeScreenRecord", null).done);
        write(dir + "b.png");
        // After dispose, a new png must go unreported for a full second.
        assertFalse(waitFor("screenshot", dir + "b.png", 1000));
    }

    @Test
    public void windowFlagsFollowTheCalls() {
        // Masking to these two flags keeps other window flags out of the comparison.
        int both = FLAG_SECURE | FLAG_KEEP_SCREEN_ON;
        // enabledScreenRecord false must set FLAG_SECURE and true must clear it; enabledScreenOn
        // sets or clears FLAG_KEEP_SCREEN_ON as given.
        h.call("enabledScreenRecord", false);
        h.call("enabledScreenOn", true);
        assertEquals(both, h.activity.getWindow().getAttributes().flags & both);
        h.call("enabledScreenRecord", true);
        h.call("enabledScreenOn", false);
        assertEquals(0, h.activity.getWindow().getAttributes().flags & both);
    }
}
