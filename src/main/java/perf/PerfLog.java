/*
 * Appends one line per call to a log file, opening and closing it each time, so no handle is held
 * between calls. log is synchronized, so lines from different threads do not interleave in the
 * file. Params keeps the pairs unformatted until the line is written.
 */
package perf;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import support.ContextHolder;

/**
 * Timing lines of the video pipeline, appended to perf.log in the cache folder blur_logs: the time,
 * the event, then its pairs as key=value. Nothing is written while no context is held.
 */
public class PerfLog {

    public static synchronized void log(String event, Params params) {
        Context context = ContextHolder.get();
        if (context == null) return;
        File dir = new File(context.getCacheDir(), "blur_logs");
        dir.mkdirs();
        File file = new File(dir, "perf.log");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter out = new FileWriter(file, true)) {
            // params supplies its own leading spaces; for example, log("decode", Params.of("ms",
            // 12)) writes the time, then "decode ms=12".
            out.write(time + " " + event + params + "\n");
        } catch (IOException e) {
            Log.w("PerfLog", e);
        }
    }

    public static class Params {

        private final Object[] pairs;

        private Params(Object[] pairs) {
            this.pairs = pairs;
        }

        /** Keys and values in turn: key1, value1, key2, value2, ... */
        public static Params of(Object... keyValuePairs) {
            return new Params(keyValuePairs);
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder();
            // An odd key without a value is dropped: of("a", 1, "b") prints " a=1".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                line.append(' ').append(pairs[i]).append('=').append(pairs[i + 1]);
            }
            return line.toString();
        }
    }
}
