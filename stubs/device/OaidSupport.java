// Stand-in for the OAID library's support check (device, not served here).
package device;

import android.content.Context;

public class OaidSupport {

    /** The OAID comes from a phone maker's provider; none exists on this device. */
    public static boolean isSupported(Context context) {
        return false;
    }
}
