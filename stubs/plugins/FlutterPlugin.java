// Stand-in for Flutter's FlutterPlugin (the host program is not served here): what the host calls on
// a plug-in when it attaches it to the engine and detaches it.
package plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull PluginBinding binding);

    void onDetachedFromEngine(@NonNull PluginBinding binding);

    /**
     * Carries only the context, messenger and texture registry; Flutter's binding also exposes the
     * engine, platform views and assets.
     */
    class PluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final TextureRegistry textureRegistry;

        public PluginBinding(Context applicationContext, BinaryMessenger binaryMessenger, TextureRegistry textureRegistry) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public TextureRegistry getTextureRegistry() {
            return textureRegistry;
        }
    }
}
