// Stands in for the carrier one-click login SDK, a sign-in service that asks the mobile carrier,
// over mobile data, for a token of the SIM's number. No carrier can be reached here: init
// succeeds, the check reads the active network, and a login fails.
package jverify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class JVerify {

    public static final int OK = 0;
    public static final int CARRIER_UNREACHABLE = 2001;

    /** The SDK's reply: a code and message, and the token and carrier of a login. */
    public interface Listener {
        void onResult(int code, String message, String token, String operator);
    }

    public static void init(Context context, Listener listener) {
        listener.onResult(OK, "init success", null, null);
    }

    /** True when the active network is mobile data, the only way to the carrier. */
    public static boolean checkVerifyEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void loginAuth(Context context, Listener listener) {
        listener.onResult(CARRIER_UNREACHABLE, "carrier unreachable", null, null);
    }
}
