// Stand-in for the APM SDK's reporter (apm, not served here). With no server to reach, each custom event is
// kept in `events`, with the user id that the started config's dynamic params give at report time.
package apm;

import com.bytedance.apm.insight.ApmInsight;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApmReporter {

    /** The events reported so far, oldest first. */
    public static final List<JSONObject> events = new ArrayList<>();

    /** Nothing is reported before ApmInsight has started. */
    public static void reportCustom(String type, Map<String, String> dimension, Map<String, Long> metric,
                                    JSONObject extra) throws JSONException {
        ApmInsight apm = ApmInsight.getInstance();
        if (apm.config == null) return;
        events.add(new JSONObject()
                .put("type", type)
                .put("dimension", JSONObject.wrap(dimension))
                .put("metric", JSONObject.wrap(metric))
                .put("extra", extra)
                .put("userId", apm.config.dynamicParams.getUserId()));
    }

    public static String getDid() {
        return ApmInsight.getInstance().did;
    }

    public static void clearConfig() {
        ApmInsight.getInstance().config = null;
        ApmInsight.getInstance().did = null;
    }
}
