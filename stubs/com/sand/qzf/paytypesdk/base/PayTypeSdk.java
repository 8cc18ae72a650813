// Stand-in for the Sand pay SDK's cashier (com.sand.qzf.paytypesdk, not served here). A billing stand-in:
// no payment service is reachable here, so every payment ends unpaid, never in success.
package com.sand.qzf.paytypesdk.base;

import android.app.Activity;

public class PayTypeSdk {

    private static final PayTypeSdk INSTANCE = new PayTypeSdk();

    public static PayTypeSdk getInstance() {
        return INSTANCE;
    }

    public void cashierPay(Activity activity, String cashierUrl, CallBack callBack) {
        callBack.onError("unpaid", "payment service not reachable", cashierUrl);
        callBack.onFinish("unpaid");
    }
}
