// Stand-in for the Sand pay SDK's callback (com.sand.qzf.paytypesdk, not served here).
package com.sand.qzf.paytypesdk.base;

public interface CallBack {
    void onSuccess(String result);

    void onError(String code, String message, String detail);

    void onFinish(String result);
}
