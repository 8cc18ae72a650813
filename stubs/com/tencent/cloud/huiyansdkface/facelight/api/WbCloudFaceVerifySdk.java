// Stand-in for the face verification SDK (com.tencent.cloud.huiyansdkface, not served here). Login checks
// the input; the face service is not reachable here, so a verification ends failed unless a test's own
// call set `nextResult`.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;
import java.util.Arrays;

public class WbCloudFaceVerifySdk {

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    /** The result of the next verification; set only by a test, used once. */
    public static WbFaceVerifyResult nextResult;

    private InputData input;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Fails with a parameter error when a required field is missing or empty. */
    public void initSdk(Activity activity, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData in = (InputData) data.getSerializable("inputData");
        String[] required = {in.faceId, in.orderNo, in.appId, in.version, in.nonce, in.userId, in.sign, in.licence};
        if (in.mode == null || Arrays.stream(required).anyMatch(TextUtils::isEmpty)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "-1", "missing parameter",
                    "a required input field is empty"));
            return;
        }
        input = in;
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Activity activity, WbCloudFaceVerifyResultListener listener) {
        WbFaceVerifyResult result = nextResult;
        nextResult = null;
        if (result == null) {
            result = new WbFaceVerifyResult(false, null, null, null, null, new WbFaceError(
                    "WBFaceErrorDomainNetwork", "-2", "face service unreachable", "no network service here"));
        }
        listener.onFinish(result);
    }

    public void release() {
        input = null;
    }

    public static class InputData implements Serializable {
        final String faceId, orderNo, appId, version, nonce, userId, sign, licence;
        final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }
    }
}
