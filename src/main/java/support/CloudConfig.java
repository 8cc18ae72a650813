/*
 * Fixes at construction the folder that FrameCapturer writes frames into, resolved under the app's
 * cache dir; FrameCapturer creates it with mkdirs when it writes.
 */
package support;

import android.content.Context;

import java.io.File;

import plugins.TextureRegistry;

/** What FrameCapturer needs: the folder under the cache dir where captured frames go ("" is the cache dir). */
public class CloudConfig {

    private final File captureDir;

    public CloudConfig(Context context, TextureRegistry textureRegistry, String folder) {
        captureDir = new File(context.getCacheDir(), folder);
    }

    public File getCaptureDir() {
        return captureDir;
    }
}
