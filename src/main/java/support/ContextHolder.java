/*
 * Stores the application context rather than the one passed in, so holding it keeps no activity
 * alive; volatile lets other threads see init and clear.
 */
package support;

import android.content.Context;

/** The application context for code that has no other way to it; set at attach, cleared at detach. */
public class ContextHolder {

    private static volatile Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static void clear() {
        context = null;
    }

    /** The context, or null while none is held. */
    public static Context get() {
        return context;
    }
}
