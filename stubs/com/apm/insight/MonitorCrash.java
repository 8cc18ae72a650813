// Stand-in for the APM crash SDK's monitor (com.apm.insight, not served here). It keeps the config it is
// given; started with crash protection, it writes each uncaught exception's stack trace to
// files/crash/crash_<millis>.log and then hands the exception on to the handler that was there before.
package com.apm.insight;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class MonitorCrash {

    private final Context context;
    public final Config config;

    private MonitorCrash(Context context, Config config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public static MonitorCrash init(Context context, Config config) {
        return new MonitorCrash(context, config);
    }

    public void start() {
        if (!config.crashProtect) return;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log"))) {
                e.printStackTrace(out);
            } catch (IOException ignore) {
            }
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    /** The config, built by {@code Config.app(appId)...build()}. */
    public static class Config {
        public String appId, token, channel;
        public int versionCode;
        public IDynamicParams dynamicParams;
        public ExitType exitType;
        public boolean crashProtect, fixPageView, enableApmPlusLog, enableOptimizer;

        public static Config app(String appId) {
            Config config = new Config();
            config.appId = appId;
            return config;
        }

        public Config token(String token) { this.token = token; return this; }

        public Config versionCode(int versionCode) { this.versionCode = versionCode; return this; }

        public Config dynamicParams(IDynamicParams params) { this.dynamicParams = params; return this; }

        public Config exitType(ExitType exitType) { this.exitType = exitType; return this; }

        public Config crashProtect(boolean on) { this.crashProtect = on; return this; }

        public Config fixPageView(boolean on) { this.fixPageView = on; return this; }

        public Config enableApmPlusLog(boolean on) { this.enableApmPlusLog = on; return this; }

        public Config enableOptimizer(boolean on) { this.enableOptimizer = on; return this; }

        public Config channel(String channel) { this.channel = channel; return this; }

        public Config build() { return this; }

        /** Read when a report is made, so later changes count. */
        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }
    }
}
