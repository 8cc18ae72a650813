/*
 * Tests the copying of the imsdk log files and the choice of a browser for a payment URL. Logs are
 * written for today and the two days before under the external Android/data folder. The call must
 * copy only today's and yesterday's into logs/ under the app's files directory and leave the
 * sources in place. For the browser test, handlers are registered on the shadow package manager
 * for a browsable VIEW intent, and the goodKey and badKey lists steer which package the call
 * picks.
 */
package plugin.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogAndBrowserJobsTest {
    Host h = new Host();

    @Test
    public void timLogsOfTodayAndYesterdayCopied() throws Exception {
        // Before the log folder exists, the call answers an empty list.
        assertEquals(List.of(), h.call("getAndroidTimLogs", null).value);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + h.activity.getPackageName() + "/files/log/tencent/imsdk");
        dir.mkdirs();
        Calendar day = Calendar.getInstance();
        List<String> want = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String name = "imsdk_c_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(day.getTime()) + ".xlog";
            Files.writeString(new File(dir, name).toPath(), name);
            // Only i 0 and 1 (today, yesterday) are expected; inserting at index 0 puts yesterday
            // first, which matches the sorted list because yyyyMMdd names sort by day.
            if (i < 2) want.add(0, new File(h.activity.getFilesDir(), "logs/" + name).getPath());
            day.add(Calendar.DATE, -1);
        }
        // A file without a date in its name must not be copied.
        new File(dir, "imsdk_c.txt").createNewFile();
        List<String> got = (List<String>) h.call("getAndroidTimLogs", null).value;
        Collections.sort(got);
        assertEquals(want, got);
        for (String path : got) assertEquals(new File(path).getName(), Files.readString(new File(path).toPath()));
        // Three dated files plus the undated one are still there, so copying must not move or
        // delete the sources.
        assertEquals(4, dir.list().length);
    }

    static ResolveInfo handler(String label, String pkg) {
        ResolveInfo r = new ResolveInfo();
        r.nonLocalizedLabel = label;
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        return r;
    }

    /**
     * Builds the launchPayUrl arguments; null parameters still go in as keys with null values.
     */
    Object pay(String url, String goodKey, String badKey) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("goodKey", goodKey);
        args.put("badKey", badKey);
        return h.call("launchPayUrl", args).value;
    }

    @Test
    public void payUrlChoosesABrowser() {
        // A null url is refused with result false and a reason, whatever the keys.
        assertEquals(Map.of("result", false, "reason", "url未传值"), pay(null, "a", "b"));
        String url = "https://pay.example/x";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo r : List.of(handler("Wallet", "com.pay.wallet"), handler("Chrome", "com.android.chrome"),
                handler("QQ浏览器", "com.tencent.mtt"), handler("Edge", "com.microsoft.emmx"))) {
            shadowOf(h.activity.getPackageManager()).addResolveInfoForIntent(view, r);
        }
        // Keys are comma lists; with goodKey "x,emmx" the expected pick among the four handlers is
        // com.microsoft.emmx, reported under package.
        assertEquals(Map.of("result", true, "reason", "", "package", "com.microsoft.emmx"), pay(url, "x,emmx", null));
        // The expected pick is com.tencent.mtt, so neither the handler matching goodKey "wallet"
        // nor the one whose package contains chrome, named in badKey, is chosen.
        assertEquals("com.tencent.mtt", ((Map<?, ?>) pay(url, "wallet", "chrome,x")).get("package"));
    }
}
