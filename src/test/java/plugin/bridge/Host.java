/*
 * Builds a Robolectric activity, attaches AixiNativePlugin to the engine binding and then to the
 * activity, and sends Dart-side calls on one channel through a BinaryMessenger. send returns a
 * Reply that is completed later, so await idles the main looper between checks, letting work
 * queued there run until the Reply is done or the time runs out. Tests read messenger.callsToDart
 * for what the plug-in sent back.
 */
package plugin.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import common.BinaryMessenger;
import lifecycle.ActivityPluginBinding;
import org.robolectric.Robolectric;
import plugins.FlutterPlugin;
import plugins.TextureRegistry;

/** The host's part, as the Flutter engine does it: an activity, the plug-in attached to the engine
 *  and to the activity, and the Dart side's calls sent on the plug-in's channel. */
public class Host {

    /**
     * The channel the tests send to; after onDetachedFromEngine the messenger must no longer have
     * a handler for it.
     */
    public static final String CHANNEL = "com.aixi.app/native";

    public final BinaryMessenger messenger = new BinaryMessenger();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final AixiNativePlugin plugin = new AixiNativePlugin();
    /**
     * Holds the context and messenger the plug-in receives, so tests can hand the same binding
     * back to onDetachedFromEngine.
     */
    public final FlutterPlugin.PluginBinding binding =
            new FlutterPlugin.PluginBinding(activity.getApplicationContext(), messenger, new TextureRegistry() { });

    public Host() {
        // Attaches in the engine's order: engine binding first, then the activity binding.
        plugin.onAttachedToEngine(binding);
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
    }

    /** Sends a call and lets the main looper run until its reply comes, five seconds at most. */
    public BinaryMessenger.Reply call(String method, Object arguments) {
        return await(messenger.send(CHANNEL, method, arguments), 5000);
    }

    /** Lets the main looper run until the reply comes or the time is up. */
    public static BinaryMessenger.Reply await(BinaryMessenger.Reply reply, long millis) {
        // The do-while idles and checks at least once, so a zero timeout still runs queued work
        // one time. Between rounds it sleeps 10 ms. The final idle after the loop runs anything
        // the reply itself queued.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            if (reply.done) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        idle();
        return reply;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
