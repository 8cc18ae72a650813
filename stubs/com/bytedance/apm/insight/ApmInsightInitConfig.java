// Stand-in for the APM SDK's start config and its builder (com.bytedance.apm.insight, not served here).
package com.bytedance.apm.insight;

public class ApmInsightInitConfig {

    public String aid, token, channel;
    public boolean blockDetect, seriousBlockDetect, fpsMonitor, memoryMonitor, operateMonitor, startMonitor,
            pageMonitor, netMonitor, batteryMonitor, debugMode, enableLogRecovery, enableAPMPlusLocalLog,
            cpuMonitor, diskMonitor;
    public IDynamicParams dynamicParams;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApmInsightInitConfig c = new ApmInsightInitConfig();

        public Builder aid(String aid) { c.aid = aid; return this; }

        public Builder token(String token) { c.token = token; return this; }

        public Builder channel(String channel) { c.channel = channel; return this; }

        public Builder blockDetect(boolean on) { c.blockDetect = on; return this; }

        public Builder seriousBlockDetect(boolean on) { c.seriousBlockDetect = on; return this; }

        public Builder fpsMonitor(boolean on) { c.fpsMonitor = on; return this; }

        public Builder memoryMonitor(boolean on) { c.memoryMonitor = on; return this; }

        public Builder operateMonitor(boolean on) { c.operateMonitor = on; return this; }

        public Builder startMonitor(boolean on) { c.startMonitor = on; return this; }

        public Builder pageMonitor(boolean on) { c.pageMonitor = on; return this; }

        public Builder netMonitor(boolean on) { c.netMonitor = on; return this; }

        public Builder batteryMonitor(boolean on) { c.batteryMonitor = on; return this; }

        public Builder debugMode(boolean on) { c.debugMode = on; return this; }

        public Builder enableLogRecovery(boolean on) { c.enableLogRecovery = on; return this; }

        public Builder enableAPMPlusLocalLog(boolean on) { c.enableAPMPlusLocalLog = on; return this; }

        public Builder cpuMonitor(boolean on) { c.cpuMonitor = on; return this; }

        public Builder diskMonitor(boolean on) { c.diskMonitor = on; return this; }

        public Builder setDynamicParams(IDynamicParams params) { c.dynamicParams = params; return this; }

        public ApmInsightInitConfig build() { return c; }
    }
}
