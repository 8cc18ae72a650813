// Stand-in for Flutter's MethodChannel (the host program is not served here): a named channel on the
// host's messenger, carrying the Dart side's calls to its handler and the plug-in's calls to Dart.
package common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        synchronized (messenger) {
            if (handler == null) {
                messenger.handlers.remove(name);
            } else {
                messenger.handlers.put(name, handler);
            }
        }
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        messenger.toDart(method, arguments);
    }

    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        /**
         * Unlike Flutter's handler, whose onMethodCall declares no checked exception, this one may
         * throw JSONException to its caller.
         */
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result) throws JSONException;
    }
}
