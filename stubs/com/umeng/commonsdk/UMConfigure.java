// Stand-in for Umeng's configuration entry (com.umeng.commonsdk, not served here).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /** The id is given by Umeng's server, which is not reachable here, so there is none yet: empty. */
    public static String getUmengZID(Context context) {
        return "";
    }
}
