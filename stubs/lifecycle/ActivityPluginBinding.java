// Stand-in for Flutter's ActivityPluginBinding (the host program is not served here): the activity
// that the host hands to an ActivityAware plug-in.
package lifecycle;

import android.app.Activity;

/**
 * Unlike Flutter's binding, this one offers no listener registration.
 */
public class ActivityPluginBinding {

    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
