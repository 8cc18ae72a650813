/*
 * Exercises the app's method-channel handlers under Robolectric. Each test calls a method through
 * host.call, then checks the reply's value, done or notImplemented field together with the
 * shadowed system services. Robolectric gives each test a fresh application, so notification
 * counts start from zero in every test.
 */
package plugin.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.teraip.enb.AixiApplication;
import io.flutter.face.RTCForegroundService;

import support.CrashLogExporter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notes = app.getSystemService(NotificationManager.class);

    @Test
    public void registerAndroidDeviceIdentifier() {
        assertEquals(true, host.call("registerAndroidDeviceIdentifier", null).value);
        // Robolectric creates the manifest's Application, so its onCreate has already set
        // instance.
        assertSame(app, AixiApplication.instance);
    }

    @Test
    public void installedAppsFlagSystemOnes() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.sys";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Sys";
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        String json = (String) host.call("getAndroidInstalledApp", null).value;
        // The expected text follows AppInfo's field order, and FLAG_SYSTEM is what makes isSystem
        // true; the app's own package is listed as non-system.
        assertTrue(json, json.contains("{\"label\":\"Sys\",\"packageName\":\"com.android.sys\",\"isSystem\":true}"));
        assertTrue(json, json.contains("\"packageName\":\"" + app.getPackageName() + "\",\"isSystem\":false}"));
    }

    @Test
    public void notificationNeedsAllFields() {
        HashMap<String, Object> args = new HashMap<>(
                Map.of("title", "T", "content", "C", "channelId", "ch", "channelName", "Chat", "extra", "x"));
        // Two calls without a notifyId give two notifications, because each takes the next
        // automatic id.
        host.call("displayNotification", args);
        host.call("displayNotification", args);
        assertEquals(2, shadowOf(notes).size());
        // The channel gets its name from channelName, and the notification gets its title and
        // content from their keys.
        Notification n = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("Chat", notes.getNotificationChannel(n.getChannelId()).getName());
        assertEquals("T", shadowOf(n).getContentTitle());
        assertEquals("C", shadowOf(n).getContentText());
        // The extra travels on the tap intent, not in the notification's text.
        assertEquals("x", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra"));
        args.remove("title");
        // Without a title the call still completes but posts nothing, so the count stays at 2.
        assertTrue(host.call("displayNotification", args).done);
        assertEquals(2, shadowOf(notes).size());
    }

    @Test
    public void overlayNeedsPermission() {
        // Windows already present are counted first, so the assertions measure only the banner.
        int windows = views().size();
        String json = "{\"title\":\"Hi\",\"content\":\"Call\"}";
        host.call("showNotifyOverlay", json);
        assertEquals(windows, views().size());
        ShadowSettings.setCanDrawOverlays(true);
        host.call("showNotifyOverlay", json);
        // The second show replaces the first banner, so only one window is added.
        host.call("showNotifyOverlay", json);
        assertEquals(windows + 1, views().size());
        ViewGroup banner = (ViewGroup) views().get(windows);
        assertEquals("Hi", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("Call", ((TextView) banner.getChildAt(1)).getText().toString());
        // A tap opens the app's launcher activity and removes the banner.
        banner.performClick();
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(windows, views().size());
        host.call("showNotifyOverlay", json);
        // dismissNotifyOverlay removes the banner that the call before it showed.
        host.call("dismissNotifyOverlay", null);
        assertEquals(windows, views().size());
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void rtcForeground() {
        host.call("startRTCForeground", "In a call");
        ServiceController<?> service = Robolectric.buildService(
                RTCForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("In a call", shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentText());
        host.call("stopRTCForeground", null);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The foreground notification goes when the service is destroyed, not when the stop is
        // requested.
        service.destroy();
        assertEquals(0, shadowOf(notes).size());
    }

    @Test
    public void exportCrashLog() throws Exception {
        host.call("exportCrashLog", null);
        assertEquals("暂无崩溃日志", ShadowToast.getTextOfLatestToast());
        File dir = new File(app.getFilesDir(), "crash");
        dir.mkdirs();
        // "boom" is 4 bytes, the size the provider must report in column 1.
        Files.writeString(new File(dir, "crash_1.log").toPath(), "boom");
        host.call("exportCrashLog", null);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri log = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0);
        // The provider is registered under the URI's own authority, so the query below reaches it.
        Robolectric.setupContentProvider(CrashLogExporter.Provider.class, log.getAuthority());
        Cursor file = app.getContentResolver().query(log, null, null, null, null);
        file.moveToFirst();
        assertEquals(4, file.getLong(1));
    }

    @Test
    public void jverifyCalls() {
        // The listener's code passes into the reply map unchanged.
        assertEquals(0, ((Map<?, ?>) host.call("jverify_init", null).value).get("code"));
        Map<?, ?> login = (Map<?, ?>) host.call("jverify_loginAuth", null).value;
        assertEquals(2001, login.get("code"));
        assertEquals("carrier unreachable", login.get("message"));
        // An unknown jverify_ name is answered with notImplemented.
        assertTrue(host.call("jverify_x", null).notImplemented);
    }

    @Test
    public void jverifyOnMobileDataOnly() {
        assertEquals(true, verifyEnabledOn(ConnectivityManager.TYPE_MOBILE));
        assertEquals(false, verifyEnabledOn(ConnectivityManager.TYPE_WIFI));
    }

    private Object verifyEnabledOn(int type) {
        // Makes a connected network of the given type the active one before each check.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        return ((Map<?, ?>) host.call("jverify_checkVerifyEnable", null).value).get("result");
    }
}
