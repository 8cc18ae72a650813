// Stand-in for the face verification SDK's result (com.tencent.cloud.huiyansdkface, not served here).
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {

    private final boolean success;
    private final String sign, liveRate, similarity, userImageString;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String sign, String liveRate, String similarity,
                              String userImageString, WbFaceError error) {
        this.success = success;
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.userImageString = userImageString;
        this.error = error;
    }

    public boolean isSuccess() { return success; }

    public String getSign() { return sign; }

    public String getLiveRate() { return liveRate; }

    public String getSimilarity() { return similarity; }

    public String getUserImageString() { return userImageString; }

    public WbFaceError getError() { return error; }
}
