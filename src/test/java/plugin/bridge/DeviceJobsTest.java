/*
 * Checks the plug-in's device-facing calls by sending each one through a fresh Host and asserting
 * on the reply value or on Robolectric's shadows. The calls covered are build facts, fixed
 * answers, settings and store intents, overlay permission, and the camera check. The field
 * initialisers build the Host per test, so the plug-in is attached before any call. Each shadow is
 * changed before the call whose answer it drives.
 */
package plugin.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.camera2.*;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import common.BinaryMessenger.Reply;
import java.util.Map;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    Host h = new Host();
    Context app = h.activity.getApplicationContext();
    String pkg = app.getPackageName();

    /**
     * Reduces an intent to its action and data string for a one-string comparison; an intent with
     * no data reads as "<action> null", as the notification-settings check expects.
     */
    static String of(Intent i) {
        return i.getAction() + " " + i.getDataString();
    }

    @Test
    public void factsAndFixedAnswers() {
        assertEquals(Map.of("brand", Build.BRAND, "device", Build.DEVICE, "display", Build.DISPLAY, "manufacturer",
                Build.MANUFACTURER, "model", Build.MODEL, "product", Build.PRODUCT), h.call("androidBuildInfo", null).value);
        // With no 64-bit ABIs listed, androidSupportArm64 must answer false; adding arm64-v8a
        // afterwards checks that it then answers true.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        // Pairs of method name and expected value, read two at a time by the loop below; a null
        // entry means the call must reply with a null value.
        Object[] fixed = {"getPlatformVersion", "Android " + Build.VERSION.RELEASE, "androidSupportArm64", false,
                "initFULive", "", "openFULive", null, "dismissBeautyViewController", true,
                "androidInDebugMode", false, "getDownloadChannel", "share", "writeClsLog", null};
        for (int i = 0; i < fixed.length; i += 2) {
            Reply r = h.call((String) fixed[i], null);
            // Comparing string forms as well as values only passes if the Reply prints as its bare
            // value, with null printed as "null".
            assertEquals(fixed[i + 1] + "", r + "");
            assertEquals(fixed[i + 1], r.value);
        }
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        assertEquals(true, h.call("androidSupportArm64", null).value);
        // No reply is expected for testErrorCrash: with a zero timeout, await still idles the
        // looper once before checking, and done must stay false.
        assertFalse(Host.await(h.messenger.send(Host.CHANNEL, "testErrorCrash", null), 0).done);
    }

    @Test
    public void settingsPagesAndStore() {
        ShadowApplication sa = shadowOf((android.app.Application) app);
        h.call("toNotificationSettings", null);
        Intent i = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " null", of(i));
        assertEquals(pkg, i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        h.call("toAndroidAppSettings", null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + pkg, of(sa.getNextStartedActivity()));
        h.call("requestAndroidOverlayPermission", null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + pkg,
                of(shadowOf(h.activity).getNextStartedActivityForResult().intent));
        h.call("viewAppStore", null);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + pkg, of(sa.getNextStartedActivity()));
        // With checkActivities on, the shadow refuses activities nothing resolves, so the second
        // store call finds no market and must show the toast instead.
        sa.checkActivities(true);
        h.call("viewAppStore", null);
        assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
        // Overlay permission follows ShadowSettings.setCanDrawOverlays, which starts false.
        assertEquals(false, h.call("checkAndroidOverlayPermission", null).value);
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, h.call("checkAndroidOverlayPermission", null).value);
    }

    /**
     * Puts audio into communication mode with the speaker on before the check, then asserts that
     * the check leaves the mode normal and the speaker off, whatever it answers; camera "0" is
     * registered first only when withCamera.
     */
    Object checkCamera(boolean withCamera) {
        if (withCamera) {
            shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(true);
        Object v = h.call("checkCameraEnable", null).value;
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
        return v;
    }

    @Test
    public void cameraCheckResetsAudio() {
        // With no camera, and with a camera that opens, the check must answer ok true with an
        // empty reason.
        assertEquals(Map.of("ok", true, "reason", ""), checkCamera(false));
        assertEquals(Map.of("ok", true, "reason", ""), checkCamera(true));
    }

    /**
     * Shadow on which every camera open fails with CAMERA_IN_USE, to drive the failing answer.
     */
    @Implements(CameraManager.class)
    public static class InUse extends ShadowCameraManager {
        @Implementation
        protected void openCameraForUid(String id, CameraDevice.StateCallback cb, Executor e, int uid) throws CameraAccessException {
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    @Test
    @Config(shadows = InUse.class)
    public void cameraInUseAnsweredOnce() {
        // A camera that cannot be opened must give ok false with reason camera_in_use, and
        // checkCamera still asserts that audio was reset.
        assertEquals(Map.of("ok", false, "reason", "camera_in_use"), checkCamera(true));
    }
}
