// Stand-in for androidx.core's permission check under its shrunk name (androidx core, not in this build).
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
