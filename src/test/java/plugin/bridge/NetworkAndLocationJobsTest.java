/*
 * Tests network availability, the network monitor's calls to Dart, and the location answers, by
 * setting the ConnectivityManager and LocationManager shadows before each plug-in call. The
 * monitor test takes the callback that networkMonitor registered and fires it by hand. It then
 * reads the netWorkState values the plug-in sent on callsToDart. The location test toggles
 * providers and last-known fixes.
 */
package plugin.bridge;

import static android.location.LocationManager.*;
import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.*;
import android.net.*;
import common.MethodCall;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndLocationJobsTest {
    Host h = new Host();
    Context app = h.activity.getApplicationContext();
    ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
    ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));

    /**
     * The active network is marked available in every case; only its state differs, CONNECTED when
     * up and DISCONNECTED otherwise.
     */
    void active(int type, boolean up) {
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkAvailableOnlyWhenConnected() {
        active(TYPE_WIFI, true);
        assertEquals(true, h.call("isNetworkAvailable", null).value);
        active(TYPE_WIFI, false);
        assertEquals(false, h.call("isNetworkAvailable", null).value);
    }

    @Test
    public void networkMonitorCallsBackTheState() {
        h.call("networkMonitor", null);
        // Takes the callback that networkMonitor registered and drives it directly in place of the
        // system.
        NetworkCallback cb = cm.getNetworkCallbacks().iterator().next();
        Network n = ShadowNetwork.newInstance(1);
        for (int type : new int[] {TYPE_WIFI, TYPE_MOBILE}) {
            active(type, true);
            cb.onAvailable(n);
            // Idling after each event lets whatever the callback queued on the main looper run
            // before the active network is changed again.
            Host.idle();
        }
        cb.onLost(n); // mobile data stays
        Host.idle();
        cm.setActiveNetworkInfo(null);
        cb.onLost(n);
        Host.idle();
        List<Object> states = new ArrayList<>();
        for (MethodCall c : h.messenger.callsToDart) if (c.method.equals("networkMonitor")) states.add(((Map<?, ?>) c.arguments).get("netWorkState"));
        // Expected sequence: wifi 2, mobile 1, lost while mobile is still active 1, lost with no
        // active network 0.
        assertEquals(List.of(2, 1, 1, 0), states);
    }

    void providers(boolean gps, boolean net) {
        lm.setProviderEnabled(GPS_PROVIDER, gps);
        lm.setProviderEnabled(NETWORK_PROVIDER, net);
    }

    static Location fix(double lat, float accuracy) {
        // Only latitude and accuracy are set, so longitude stays 0.0 in the answer.
        Location l = new Location("");
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void locationNeedsAProviderAndAFix() {
        providers(false, false);
        // Either provider enabled is enough for true; with neither, getCoordinate answers code 0
        // with the service-off message before any fix is read.
        assertEquals(false, h.call("isGpsEnableIfPermissionGranted", null).value);
        assertEquals(Map.of("code", 0, "message", "定位服务未开启"), h.call("getCoordinate", null).value);
        providers(false, true);
        assertEquals(true, h.call("isGpsEnableIfPermissionGranted", null).value);
        providers(true, true);
        // Providers on but no last-known fix gives code 0 with the failure message.
        assertEquals(Map.of("code", 0, "message", "获取定位失败"), h.call("getCoordinate", null).value);
        // The expected answer carries the GPS fix (latitude 2, accuracy 12) rather than the
        // network fix (latitude 1, accuracy 30).
        lm.setLastKnownLocation(GPS_PROVIDER, fix(2, 12));
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(1, 30));
        assertEquals(Map.of("code", 1, "message", "succeed", "latitude", 2.0, "longitude", 0.0),
                h.call("getCoordinate", null).value);
    }
}
