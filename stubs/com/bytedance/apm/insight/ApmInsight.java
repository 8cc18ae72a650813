// Stand-in for the APM SDK's entry point (com.bytedance.apm.insight, not served here): keeps the config it
// is started with and gives the device an id, both kept until ApmReporter.clearConfig.
package com.bytedance.apm.insight;

import java.util.UUID;

public class ApmInsight {

    private static final ApmInsight INSTANCE = new ApmInsight();

    public ApmInsightInitConfig config;
    public String did;

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void start(ApmInsightInitConfig config) {
        this.config = config;
        if (did == null) did = UUID.randomUUID().toString();
    }
}
