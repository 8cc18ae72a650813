/*
 * Routes by method name. init and loginAuth answer later through the shared listener, which packs
 * code and message, plus token and operator when present. checkVerifyEnable answers at once under
 * a result key, and any other name gets notImplemented.
 */
package support;

import android.content.Context;

import common.MethodCall;
import common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jverify.JVerify;

/** Answers the Dart side's jverify_ calls through the one-click login SDK. */
public enum JVerifyHandler {
    INSTANCE;

    public void handle(Context context, MethodCall call, MethodChannel.Result result) {
        JVerify.Listener reply = (code, message, token, operator) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("message", message);
            // The keys are left out rather than set to null, so Dart sees no token or operator
            // entry when the SDK gives none.
            if (token != null) map.put("token", token);
            if (operator != null) map.put("operator", operator);
            result.success(map);
        };
        switch (call.method) {
            case "jverify_init":
                JVerify.init(context, reply);
                return;
            case "jverify_checkVerifyEnable":
                result.success(Collections.singletonMap("result", JVerify.checkVerifyEnable(context)));
                return;
            case "jverify_loginAuth":
                JVerify.loginAuth(context, reply);
                return;
            default:
                result.notImplemented();
        }
    }
}
