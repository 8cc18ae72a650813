/*
 * Checks the plug-in's life cycle through one Host. A known call answers, and an unknown one is
 * reported not implemented. Listening on the event channel sets the static eventSink and
 * cancelling clears it. Detaching from the engine removes the method channel's handler and
 * unregisters the network callback that networkMonitor added.
 */
package plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import common.BinaryMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void attachAnswersListensAndDetachStops() {
        Host host = new Host();
        assertEquals("share", host.call("getDownloadChannel", null).value);
        assertTrue(host.call("noSuchMethod", null).notImplemented);

        BinaryMessenger.Events events = host.messenger.listen("com.aixi.duAuth/event", null);
        assertSame(events, AixiNativePlugin.eventSink);
        host.messenger.cancel("com.aixi.duAuth/event", null);
        assertNull(AixiNativePlugin.eventSink);

        host.call("networkMonitor", null);
        ShadowConnectivityManager connectivity = shadowOf(host.activity.getSystemService(ConnectivityManager.class));
        // Exactly one callback is registered, so detaching must leave the list empty.
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        host.plugin.onDetachedFromEngine(host.binding);
        assertFalse(host.messenger.hasHandler(Host.CHANNEL));
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }
}
