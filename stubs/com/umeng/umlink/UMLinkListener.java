// Stand-in for Umeng's deep-link listener (com.umeng.umlink, not served here).
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap params);

    void onInstall(HashMap params, Uri uri);

    void onError(String error);
}
