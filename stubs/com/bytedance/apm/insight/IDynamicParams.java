// Stand-in for the APM SDK's dynamic parameters (com.bytedance.apm.insight, not served here): read at report time.
package com.bytedance.apm.insight;

public interface IDynamicParams {
    String getAbSdkVersion();

    String getDid();

    String getSsid();

    String getUserId();

    String getUserUniqueID();
}
