// Stand-in for the face verification SDK's status types (com.tencent.cloud.huiyansdkface, not served here).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {

    public enum Mode {
        GRADE
    }
}
