// Stand-in for the device id library (device, not served here): the Android ID from Settings.Secure; no
// OAID provider exists here (OaidSupport), so the OAID is empty.
package device;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {

    private static Context context;

    public static void register(Application application) {
        context = application.getApplicationContext();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOaid(Context context) {
        return "";
    }
}
