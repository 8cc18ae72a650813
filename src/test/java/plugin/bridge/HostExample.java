/*
 * Reads a file of calls and splits each non-empty line at its first space into a method name and
 * JSON arguments. Each call goes through a Host, waiting three seconds at most, and the reply is
 * printed. Then every call to Dart recorded since the previous line is printed; the shown counter
 * carries across lines, so each one is printed once.
 */
package plugin.bridge;

import common.BinaryMessenger;
import common.MethodCall;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start: the host's part under Robolectric. Sends the calls of a file (example/calls.txt, or
 *  -Dcalls=FILE; one a line: the method, then its arguments as JSON) and prints each reply and each
 *  call that the plug-in makes back to Dart. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            // JSONTokener.nextValue yields a JSONObject, JSONArray, string, number, boolean or
            // JSONObject.NULL; for example `foo {"a":1}` sends method foo with a JSONObject, while
            // a line with no space sends null arguments.
            Object arguments = space < 0 ? null : new JSONTokener(line.substring(space + 1)).nextValue();
            System.out.println("-> " + method + (arguments == null ? "" : " " + arguments));
            // A reply still not done after three seconds is printed as it stands.
            BinaryMessenger.Reply reply = Host.await(host.messenger.send(Host.CHANNEL, method, arguments), 3000);
            System.out.println("<- " + reply);
            for (; shown < host.messenger.callsToDart.size(); shown++) {
                MethodCall call = host.messenger.callsToDart.get(shown);
                System.out.println("<- Dart: " + call);
            }
        }
    }
}
