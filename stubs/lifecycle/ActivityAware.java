// Stand-in for Flutter's ActivityAware (the host program is not served here): what the host calls on
// a plug-in as the activity comes and goes.
package lifecycle;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
