// Stand-in for Umeng's deep-link SDK (com.umeng.umlink, not served here). The install link comes from
// Umeng's server, which is not reachable here, so there is none unless a test's own call set `installLink`.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    /** The link this install came through; set only by a test. */
    public static Uri installLink;

    /** Answers with the install link and its query parameters, or an error when there is none. */
    public static void getInstallParams(Context context, boolean clipboard, UMLinkListener listener) {
        if (installLink == null) {
            listener.onError("no install link");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String name : installLink.getQueryParameterNames()) {
            params.put(name, installLink.getQueryParameter(name));
        }
        listener.onInstall(params, installLink);
    }
}
