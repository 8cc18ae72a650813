/*
 * Tests the calls that wrap outside SDKs: APM reporting and crash capture, the install link, face
 * review, sandPay, emulator detection, the Android ID and location permission. SDK classes with
 * static fields (ApmReporter.events, MobclickLink.installLink, WbCloudFaceVerifySdk.nextResult)
 * let a test read what was reported or preset the next result. Each test gets a new Host. APMInit
 * replaces the default uncaught-exception handler, so the previous one is saved at construction
 * and restored after every test.
 */
package plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import apm.ApmReporter;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.umeng.umlink.MobclickLink;
import common.BinaryMessenger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OutsideSdkJobsTest {

    /**
     * Captured when the test object is built, before the Host and any APMInit, so restoreHandler
     * puts back the handler that was there before.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private final Host host = new Host();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /**
     * Builds a HashMap from alternating key and value arguments; keys must be strings.
     */
    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private void apmInit() {
        // Asserts only that APMInit replied, not what it answered.
        assertTrue(host.call("APMInit", map("appId", "1", "appToken", "t", "appChannel", "c", "appCode", 3, "isDebug", false)).done);
    }

    @Test
    public void apmReportsUserIdAtReportTimeAndDidUntilCleared() throws Exception {
        apmInit();
        // After init a user did exists; cleanApmConfig later must clear it to null.
        assertNotNull(host.call("getAPMUserDid", null).value);
        host.call("setAPMUserData", map("userId", "u7"));
        // content is a JSON string; the event must carry it parsed under extra, with the dimension
        // and metric maps as JSON objects.
        host.call("reportCustomErr", map("type", "pay", "content", "{\"k\":1}", "dimension", map("d", "x"), "metric", map("m", 2)));
        JSONObject event = ApmReporter.events.get(ApmReporter.events.size() - 1);
        // Joined into one string so a single assertion covers type, the userId set before the
        // report, extra.k, dimension.d and metric.m.
        assertEquals("pay u7 1 x 2", event.get("type") + " " + event.get("userId") + " "
                + event.getJSONObject("extra").get("k") + " " + event.getJSONObject("dimension").get("d") + " "
                + event.getJSONObject("metric").get("m"));
        host.call("cleanApmConfig", null);
        assertNull(host.call("getAPMUserDid", null).value);
    }

    @Test
    public void crashHandlerWritesTraceAndHandsOn() throws Exception {
        Throwable[] handed = new Throwable[1];
        // The recording handler is installed before APMInit, so the crash handler APMInit sets up
        // must pass exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        apmInit();
        RuntimeException boom = new RuntimeException("boom");
        // Called directly on the current thread instead of throwing, so the test keeps running.
        // The same exception object must reach the recording handler. Exactly one
        // crash_<digits>.log holding the trace must be written under files/crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handed[0]);
        File[] logs = new File(host.activity.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash_\\d+\\.log"));
        assertTrue(Files.readString(logs[0].toPath()).contains("RuntimeException: boom"));
    }

    @Test
    public void umengHasNoIdAndALinkOnlyWhenGiven() {
        assertEquals("", host.call("getUmengZID", null).value);
        assertEquals(map("code", -1), host.call("getUmengMobInstallLink", null).value);
        // installLink is static and outlives the test, so finally resets it even when the
        // assertion fails.
        MobclickLink.installLink = Uri.parse("https://l.example/i?ch=7");
        try {
            assertEquals(map("code", 1, "url", "https://l.example/i?ch=7"), host.call("getUmengMobInstallLink", null).value);
        } finally {
            MobclickLink.installLink = null;
        }
    }

    /**
     * Sends a face review with fixed fields and the given faceId; every answer must echo orderNo
     * "o1" inside data.
     */
    private Map<?, ?> face(String faceId) {
        BinaryMessenger.Reply reply = host.call("huiYanFaceReview", map("faceId", faceId, "orderNo", "o1", "appId", "a",
                "version", "1.0", "nonce", "n", "userId", "u", "sdkSign", "s", "licence", "l"));
        Map<?, ?> value = (Map<?, ?>) reply.value;
        assertEquals("o1", ((Map<?, ?>) value.get("data")).get("orderNo"));
        return value;
    }

    @Test
    public void faceReviewChecksInputAndFailsWithoutService() {
        // An empty faceId is rejected as bad input, with result false and the error text in data.
        assertEquals(map("result", false, "msg", "认证失败", "data", map("orderNo", "o1", "errorMsg", "传入参数有误！")), face(""));
        Map<?, ?> failed = face("f");
        assertEquals("认证失败", failed.get("msg"));
        // With no nextResult preset, the failure's message is passed back as errorMsg.
        assertEquals("face service unreachable", ((Map<?, ?>) failed.get("data")).get("errorMsg"));
        // A preset success: the answer must carry similarity "95", the image string "img" and sus
        // 1.
        WbCloudFaceVerifySdk.nextResult = new WbFaceVerifyResult(true, "sg", "99", "95", "img", null);
        assertEquals(map("result", true, "msg", "比对成功", "data", map("orderNo", "o1", "similarity", "95",
                "userImageString", "img", "sus", 1)), face("f"));
    }

    @Test
    public void sandPayAnswersAtOnce() {
        BinaryMessenger.Reply reply = host.call("sandPay", map("cashierUrl", "https://pay.example/c"));
        // The call must reply with no error code and a null value.
        assertTrue(reply.done);
        assertNull(reply.errorCode);
        assertNull(reply.value);
    }

    @Test
    public void simulatorFromBuild() {
        // Build fields are static finals, so reflection sets FINGERPRINT; a release-keys device
        // fingerprint must read as not a simulator, a generic sdk_gphone userdebug one as a
        // simulator.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "google/oriole/oriole:14/UQ1A/1:user/release-keys");
        assertEquals(false, host.call("isSimulator", null).value);
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_gphone64_arm64/emu64a:14/UE1A/1:userdebug/dev-keys");
        assertEquals(true, host.call("isSimulator", null).value);
    }

    @Test
    public void androidIdFromSettingsAndNoOaid() {
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", host.call("getAndroidID", null).value);
        // The OAID call answers an empty string here.
        assertEquals("", host.call("getAndroidOAID", null).value);
    }

    @Test
    public void locationPermissionEitherGrant() {
        assertEquals(false, host.call("checkAndroidHasLocationPermission", null).value);
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, host.call("checkAndroidHasLocationPermission", null).value);
        // Fine location is denied before coarse is granted, so this shows coarse location alone is
        // enough.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, host.call("checkAndroidHasLocationPermission", null).value);
    }
}
