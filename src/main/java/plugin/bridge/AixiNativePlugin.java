/*
 * Connects a Flutter method channel to Android services and third-party SDKs. onAttachedToEngine
 * creates the static channel, the event-sink holder and the frame capturer, and
 * onAttachedToActivity supplies the Activity that many calls use. onMethodCall sends each call
 * name to a helper or SDK and answers through its Result, sometimes later from a callback. Several
 * features push events back to Dart over the same channel: network state from watchNetwork,
 * screenshot and screen-recording state from file observers or the Android 14 capture callback,
 * and processed frames through the RTC local video listener. The beauty settings written by
 * 'selfRTCYellowState' are plain fields that the GL frame callback reads on every frame.
 */
package plugin.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import apm.ApmReporter;

import com.apm.insight.ExitType;
import com.apm.insight.MonitorCrash;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;
import com.google.gson.Gson;
import com.sand.qzf.paytypesdk.base.CallBack;
import com.sand.qzf.paytypesdk.base.PayTypeSdk;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.teraip.enb.AixiApplication;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import common.EventChannel;
import common.MethodCall;
import common.MethodChannel;

import device.DeviceIdentifier;
import device.OaidSupport;

import filter.BeautyFilter;
import filter.BlackFilter;
import filter.FilterCache;

import io.flutter.face.RTCForegroundService;
import io.flutter.face.entity.AppInfo;
import io.flutter.face.helper.OverlayHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lifecycle.ActivityAware;
import lifecycle.ActivityPluginBinding;

import org.json.JSONException;
import org.json.JSONObject;

import perf.PerfLog;

import plugins.FlutterPlugin;

import support.CloudConfig;
import support.ContextHolder;
import support.CrashLogExporter;
import support.FrameCapturer;
import support.JVerifyHandler;
import support.NotificationHelper;

/**
 * The static channel, eventSink and pendingResult fields can be reached from any code that sees
 * this class. channel is replaced on every attach to an engine, and the instance fields belong to
 * the plugin object that the engine attached.
 */
public class AixiNativePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static MethodChannel.Result pendingResult;         // 沙盘支付的异步中间状态
    public static MethodChannel channel;                  // 通信管道，供任何地方调用
    /**
     * Holds a sink only while Dart listens on the event channel: onListen sets it and onCancel
     * resets it to null, so any user must check it for null first.
     */
    public static EventChannel.EventSink eventSink;             // eventChannel

    /**
     * Read when a report is built, not copied at init: both dynamic-params callbacks return the
     * current value, so a user id set by 'setAPMUserData' after 'APMInit' still reaches later
     * reports.
     */
    public String userId;
    /**
     * Set by initMonitorCrash to whatever MonitorCrash.init returns, which may be null; start is
     * called only on a non-null instance.
     */
    public MonitorCrash monitorCrash;

    private Context context;
    private BeautyFilter beautyFilter;
    private Activity activity;
    public int glState = 0;
    /**
     * Moves channel calls and replies onto the main looper from the installed-apps worker thread,
     * the file observers and the network callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CloudConfig cloudConfig;
    private FrameCapturer videoCapture;
    private int pendingState = -1;

    /**
     *  美颜
     */
    private boolean beautyEnabled = false;
    /**
     * blackEnabled and the three blur fields are written by 'selfRTCYellowState' and read on every
     * frame in onProcessVideoFrame. The defaults 1, 16 and 16.0 are the same values restored when
     * beauty is switched off.
     */
    private boolean blackEnabled = false;
    private int blurCount = 1;
    private int blurRadius = 16;
    private float blurSigma = 16.0F;

    /**
     * GL资源
     */
    private int textureId = 0;
    private int framebufferId = 0;
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    /**
     * At most one network callback stays registered here: watchNetwork unregisters the previous
     * one before it creates a new one, and onDetachedFromEngine unregisters the current one.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;


    /**
     * Public folders watched for new screenshots and recordings. Each path ends in a separator, so
     * the bare file name that a FileObserver reports can be appended directly. The paths are fixed
     * when the enum class is first initialized.
     */
    public enum ScreenshotDir {
        DCIMSAMSUNG(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Screen recordings" + File.separator), // 三星
        DCIM(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Screenshots" + File.separator),
        PICTURES(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Screenshots" + File.separator);

        private final String path;

        ScreenshotDir(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }


    /**
     * The directory watcher. On Android Q and later a single observer covers all folders; below Q
     * the loop assigns one per folder, so this ends up holding the last one and screenObservers
     * holds them all.
     */
    private FileObserver screenObserver;
    private final List<FileObserver> screenObservers = new ArrayList<>();
    /**
     * Per-file observers keyed by absolute path. The key stops startVideoObservers from attaching
     * a second observer to a recording it already watches.
     */
    private final Map<String, FileObserver> observers = new HashMap<>();
    /**
     * The last recording state sent to Dart. setRecordingState compares against it and
     * notifyScreenRecord updates it on the main thread.
     */
    private boolean screenRecording = false;
    /**
     * Size of the watched recording at its last growth. The value is shared by all watched files
     * and is compared in onVideoFileChanged to detect growth.
     */
    private long lastFileSize = 0;
    /**
     * Pending 1.5-second check after the last growth, or null once cancelled. A cancelled
     * java.util.Timer cannot schedule again, so a new one is created each time.
     */
    private Timer debounceTimer = new Timer();

    /**
     * Kept only on Android 14 and later, so that 'disposeScreenRecord' can unregister the same
     * instance it registered.
     */
    private Activity.ScreenCaptureCallback captureCallback = null;

    /**
     * Returns the regular file with the greatest lastModified in dirPath. It returns null when the
     * directory cannot be listed or holds no regular files. The second listFiles filter skips
     * subdirectories. Because the comparison is strict, a tie keeps the file listed first: two
     * files both at time 5000 give the earlier one.
     */
    public static File findLatestFile(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) return null;

        File latest = null;
        File[] regularFiles = dir.listFiles(File::isFile);
        if (regularFiles != null) {
            long lastModified = Long.MIN_VALUE;
            for (File file : regularFiles) {
                if (file.lastModified() > lastModified) {
                    lastModified = file.lastModified();
                    latest = file;
                }
            }
        }
        return latest;
    }

    /**
     * Looks up the MIME type of the text after the last dot through MimeTypeMap; for example
     * '/a/b.mp4' gives extension 'mp4'. It returns null when there is no dot, when the dot is the
     * last character (as in 'b.'), or when the extension is unknown, and callers skip null types.
     */
    public static String getMimeType(String filePath) {
        int index = filePath.lastIndexOf('.');
        if (index >= 0 && index < filePath.length() - 1) {
            String extension = filePath.substring(index + 1); // add 1 to remove '.'
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    private boolean processing = false;

    //region 美颜
    private void startBeautyFilter() {
        Log.e("dingDang", "美颜人头数检测 initFu2RTC set listener code = " + TRTCCloud.sharedInstance(activity).setLocalVideoProcessListener(
                TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                new TRTCCloudListener.TRTCVideoFrameListener() {

                    @Override
                    public void onGLContextCreated() {
                        // The trace section is closed in finally, so begin and end stay paired in
                        // system traces even if setup throws.
                        android.os.Trace.beginSection("GL.onCreated");
                        try {
                            Log.i("dingDang", "tex onGLContextCreated: " + android.opengl.EGL14.eglGetCurrentContext());
                            Log.i(
                                    "PERF_MON",
                                    "GL_CREATED t=" + System.currentTimeMillis()
                            );
                            PerfLog.log(
                                    "gl_event",
                                    PerfLog.Params.of(
                                            "name",
                                            "onGLContextCreated",
                                            "egl",
                                            String.valueOf(android.opengl.EGL14.eglGetCurrentContext())
                                    )
                            );
                            // The capturer learns of the new context before any frame is handed to
                            // it in onProcessVideoFrame.
                            if (videoCapture != null) {
                                videoCapture.log("onGLContextCreated");
                                videoCapture.onGlContextCreated(activity.getApplicationContext());
                            }
                            // An existing filter is reused; otherwise a new one is built. In both
                            // cases it is reconfigured from the current fields and given level 30
                            // on every new context.
                            if (beautyFilter == null) {
                                beautyFilter = new BeautyFilter(activity.getApplicationContext());
                            }
                            beautyFilter.configure(blurCount, blurRadius, blurSigma);
                            beautyFilter.setLevel(30);
                        } finally {
                            android.os.Trace.endSection();
                        }

                    }

                    @Override
                    public void onGLContextDestory() {
                        android.os.Trace.beginSection("GL.onDestroy");
                        try {
                            Log.i("dingDang", "本地帧销毁回调: " + android.opengl.EGL14.eglGetCurrentContext());
                            Log.i(
                                    "PERF_MON",
                                    "GL_DESTROY t=" + System.currentTimeMillis()
                            );
                            PerfLog.log(
                                    "gl_event",
                                    PerfLog.Params.of(
                                            "name",
                                            "onGLContextDestroy",
                                            "egl",
                                            String.valueOf(android.opengl.EGL14.eglGetCurrentContext())
                                    )
                            );
                            // The filter is released and set to null, so the next
                            // onGLContextCreated builds a new one for the new context.
                            glState = 0;
                            if (beautyFilter != null) {
                                beautyFilter.release();
                                beautyFilter = null;
                            }
                            if (videoCapture != null) {
                                videoCapture.log("onGLContextDestory");
                                videoCapture.onGlContextDestroyed();
                            }
                            // Deletes the framebuffer and texture ids while the destroyed context
                            // is still current in this callback.
                            releaseGlResources();
                            try {
                                // Any Throwable from clearing the cache is swallowed, so
                                // processing is still reset and the trace section still ends.
                                FilterCache.clear();
                            } catch (Throwable ignore) {
                            }
                            processing = false;
                        } finally {
                            android.os.Trace.endSection();
                        }
                    }

                    @Override
                    public int onProcessVideoFrame(
                            TRTCCloudDef.TRTCVideoFrame srcFrame,
                            TRTCCloudDef.TRTCVideoFrame dstFrame) {
                        // t0 is the start of the total time logged as 'cap_push'; tFilter0 gives
                        // the blur time alone.
                        long t0 = System.nanoTime();
                        int srcTextureId = srcFrame.texture.textureId;
                        int width = srcFrame.width;
                        int height = srcFrame.height;

                        long tFilter0 = System.nanoTime();
                        // The settings of the last selfRTCYellowState call.
                        beautyFilter.configure(blurCount, blurRadius, blurSigma);
                        // The size is set on every frame, so a change in resolution takes effect
                        // on the very next frame.
                        beautyFilter.setSize(width, height);
                        // beautyEnabled is passed through rather than skipping the call, so the
                        // filter always returns the texture to send on. A returned id of 0 is
                        // handled as a failure below.
                        int dstTextureId = beautyFilter.process(srcTextureId, width, height, beautyEnabled);
                        double beautyMs = (System.nanoTime() - tFilter0)/1e6;

                        // 黑色
                        if (dstTextureId == 0 || blackEnabled) {
                            // Runs when the filter returned 0 or black output is enabled. A
                            // BlackFilter is built, drawn and released again for every such frame,
                            // and only this branch logs 'black'; the other branch logs the blur
                            // time as 'blur'.
                            BlackFilter blackFilter = new BlackFilter();
                            blackFilter.init(width, height);
                            long tBlack0 = System.nanoTime();
                            dstTextureId = blackFilter.draw();
                            PerfLog.log(
                                    "black",
                                    PerfLog.Params.of(
                                            "dt_ms", (System.nanoTime()-tBlack0)/1e6,
                                            "w", width,
                                            "h", height
                                    )
                            );
                            blackFilter.release();
                        } else {
                            PerfLog.log("blur", PerfLog.Params.of("dt_ms", beautyMs, "w", width, "h", height));
                        }

                        // The capturer gets the final texture, so captured frames show the blurred
                        // or black output rather than the camera input.
                        videoCapture.onFrame(dstTextureId, width, height);

                        // Writing the id into dstFrame is how the processed texture goes back to
                        // the engine for sending.
                        dstFrame.texture.textureId = dstTextureId;

                        // 计算总时间
                        PerfLog.log(
                                "cap_push",
                                PerfLog.Params.of(
                                        "tot_ms", (System.nanoTime() - t0)/1e6,
                                        "w", width,
                                        "h", height
                                )
                        );
                        return 0;
                    }
                }));
    }
    //endregion

    //region GPS
    private void checkGpsEnabled(MethodChannel.Result result) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        result.success(isGPSOpen || isNetworkOpen);
    }
    //endregion

    //region 截屏使用系统通知
    private static void notifyScreenshot() {
        channel.invokeMethod("screenshot",""+ System.currentTimeMillis());
    }
    /**
     * The capture callback runs on the executor given at registration, and this posts the channel
     * call onto the main looper.
     */
    private void onScreenCaptured() {
        mainHandler.post(() -> notifyScreenshot());
    }
    //endregion

    //region 录屏使用观察者文件系统事件
    void setRecordingState(boolean isRecording) {
        if (screenRecording != isRecording) {
            new Handler(Looper.getMainLooper()).post(() -> notifyScreenRecord(isRecording));
        }
    }

    /**
     * Stores the state before sending it, so later setRecordingState calls compare against the
     * value Dart was given.
     */
    private void notifyScreenRecord(boolean isRecording) {
        screenRecording = isRecording;
        channel.invokeMethod("screenrecord",isRecording);
    }
    //endregion

    //region 拉起浏览器
    private void launchBrowser(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        String goodKeys = call.argument("goodKey");
        String badKeys = call.argument("badKey");
        List<String> goodKeyList = new ArrayList<>();
        List<String> badKeyList = new ArrayList<>();

        // Comma lists are split as they are: 'a,b' gives ['a','b'], and null or empty gives no
        // keys. An empty piece, as in 'a,,b', is an empty string that every package name contains.
        if (goodKeys != null && !goodKeys.isEmpty()) {
            goodKeyList.addAll(Arrays.asList(goodKeys.split(",")));
        }
        if (badKeys != null && !badKeys.isEmpty()) {
            badKeyList.addAll(Arrays.asList(badKeys.split(",")));
        }

        Map<String, Object> map = new HashMap<>();
        // The missing url is reported only after the key lists are built, and the reply still goes
        // through success with result false.
        if (url == null) {
            map.put("result", false);
            map.put("reason", "url未传值");
            result.success(map);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));

        // 查询所有跳转浏览器
        PackageManager packageManager = context.getPackageManager();
        // MATCH_ALL also returns activities that are not default handlers, so more browser
        // candidates are seen.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        List<ResolveInfo> availableBrowsers = new ArrayList<>();
        for (ResolveInfo resolveInfo : activities) {
            // Labels are lowercased, so a label such as 'Chrome' matches 'chrome'. The Chinese
            // word for browser is matched as written.
            String applicationName = resolveInfo.loadLabel(packageManager).toString().toLowerCase();
            if (applicationName.contains("浏览器") ||
                    applicationName.contains("edge") ||
                    applicationName.contains("chrome")) {
                availableBrowsers.add(resolveInfo);
            }
        }
        if (!availableBrowsers.isEmpty()) {
            String currentBrowserPackage = findPreferredBrowser(availableBrowsers, goodKeyList);

            // An empty string means no goodKey matched, so the badKey filter decides instead.
            if (currentBrowserPackage.isEmpty()) {
                // Items are removed from a copy while looping over the original list, which avoids
                // a ConcurrentModificationException. Removing the same item a second time does
                // nothing.
                List<ResolveInfo> remaining = new ArrayList<>(availableBrowsers);
                for (ResolveInfo info : availableBrowsers) {
                    String pkg = info.activityInfo.packageName;
                    for (String badKey : badKeyList) {
                        // A plain substring test on the package name that is case-sensitive: key
                        // 'foo' removes 'com.foo.browser' but not 'com.Foo.browser'.
                        if (pkg.contains(badKey)) {
                            remaining.remove(info);
                        }
                    }
                }
                // If every browser was removed, no package is set and the system picks the
                // handler.
                if(!remaining.isEmpty()) {
                    intent.setPackage(remaining.get(0).activityInfo.packageName);
                }
            } else {
                intent.setPackage(currentBrowserPackage);
            }
        }

        try {
            context.startActivity(intent);
            map.put("result", true);
            map.put("reason", "");
            // package is null when no browser was pinned, which is the case whenever the label
            // filter found nothing.
            map.put("package", intent.getPackage());
            result.success(map);
        } catch (Exception e) {
            map.put("result", false);
            map.put("reason", "拉起浏览器异常: " + e.getLocalizedMessage());
            result.success(map);
        }
    }

    /**
     * Browser order is the outer loop, so the first browser in query order that matches any key
     * wins, not the first key. With browsers [a.x, b.y] and keys ['y','x'], the result is 'a.x'.
     * Returns an empty string when nothing matches.
     */
    private String findPreferredBrowser(List<ResolveInfo> browsers, List<String> goodKeys) {
        for (ResolveInfo info : browsers) {
            String pkg = info.activityInfo.packageName;
            for (String key : goodKeys) {
                if (pkg.contains(key)) {
                    return pkg;
                }
            }
        }
        return "";
    }
    //endregion

    //region 网络监听
    private void watchNetwork() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // Network callbacks arrive on a system thread, so the report is posted to the main
                // looper before the channel is used.
                mainHandler.post(this::reportNetworkState);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                // Another network, such as mobile data when Wi-Fi goes, may still be active.
                mainHandler.post(() -> {
                    if (connectivityManager.getActiveNetworkInfo() != null) reportNetworkState();
                    else reportNoNetwork();
                });
            }

            // Reads the currently active network rather than the one passed to onAvailable or
            // onLost. Wi-Fi maps to 2, mobile to 1, and any other type to 0. Nothing is sent when
            // there is no active network.
            private void reportNetworkState() {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = 0;
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            netType = 2;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            netType = 1;
                            break;
                    }
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("netWorkState", netType);
                    channel.invokeMethod("networkMonitor",maps);
                }
            }

            // Sends 0, the same value that reportNetworkState sends for a network type other than
            // Wi-Fi or mobile.
            private static void reportNoNetwork() {
                Map<String, Object> maps = new HashMap<>();
                maps.put("netWorkState", 0);
                channel.invokeMethod("networkMonitor",maps);
            }
        };

        // Only networks that declare INTERNET trigger callbacks; a link without that capability is
        // not reported.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }
    //endregion

    //region 人脸核身-huiyan
    public void openFaceVerify(MethodCall methodCall, final MethodChannel.Result result) {
        Log.d("dingDang", "openCloudFaceService");
        Bundle inputData = new Bundle();
        // Kept in a local so that every success and failure reply can echo the same order number
        // back to Dart.
        String orderNo = methodCall.argument("orderNo");

        // The positional order of the InputData arguments must match the SDK constructor. The
        // values are passed exactly as Dart sent them.
        inputData.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(
                methodCall.argument("faceId")
                , orderNo
                , methodCall.argument("appId")
                , methodCall.argument("version")
                , methodCall.argument("nonce")
                , methodCall.argument("userId")
                , methodCall.argument("sdkSign")
                , FaceVerifyStatus.Mode.GRADE,
                methodCall.argument("licence")
        ));

        // Language and colour-mode settings are fixed string values rather than arguments from
        // Dart.
        inputData.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        inputData.putString("colorMode", "white");

        //视频录制
        inputData.putBoolean("videoUpload", true);
        //是否播放提示音
        inputData.putBoolean("playVoice", false);
        //对比的类型
        inputData.putString("compareType", "idCard");
        Log.d("dingDang", "WbCloudFaceVerifySdk initSdk");
        WbCloudFaceVerifySdk.getInstance().initSdk(this.activity, inputData, new WbCloudFaceVerifyLoginListener() {
            /****
             * 1. sdk初始化成功
             ****/
            @Override
            public void onLoginSuccess() {
                /****
                 * 2. 拉起刷脸页面
                 ****/
                Log.i("dingDang", "onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // A null result gets its own failure reply with errorMsg only. A non-null
                        // result splits on isSuccess, and failures split again on whether an error
                        // object exists.
                        if (wbFaceVerifyResult != null) {
                            if (wbFaceVerifyResult.isSuccess()) {
                                Log.d("dingDang", "刷脸成功! Sign=" + wbFaceVerifyResult.getSign() + "; liveRate=" +
                                        wbFaceVerifyResult.getLiveRate() + "; similarity=" +
                                        wbFaceVerifyResult.getSimilarity() +
                                        "userImageString=" + wbFaceVerifyResult.getUserImageString());
                                Map<String, Object> data = new HashMap<>();
                                Map<String, Object> resultData = new HashMap<>();
                                data.put("result", true);
                                data.put("msg", "比对成功");
                                resultData.put("orderNo", orderNo);
                                resultData.put("similarity", wbFaceVerifyResult.getSimilarity());
                                resultData.put("userImageString", wbFaceVerifyResult.getUserImageString());
                                // sus is set to 1 only on this success path; the failure maps
                                // leave it out.
                                resultData.put("sus", 1);
                                data.put("data", resultData);
                                result.success(data);
                            } else {
                                WbFaceError error = wbFaceVerifyResult.getError();
                                if (error != null) {
                                    Log.d("dingDang", "刷脸失败！domain=" + error.getDomain() + " ;result= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" +
                                            error.getReason());
                                    // The compare-server domain only adds a log line with live
                                    // rate and similarity; the reply is the same as for any other
                                    // failure.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d("dingDang", "对比失败，liveRate=" + wbFaceVerifyResult.getLiveRate() + "; similarity=" + wbFaceVerifyResult.getSimilarity());
                                    }

                                    Map<String, Object> data = new HashMap<>();
                                    Map<String, Object> resultData = new HashMap<>();
                                    data.put("result", false);
                                    data.put("msg", "认证失败");
                                    resultData.put("orderNo", orderNo);
                                    resultData.put("similarity", wbFaceVerifyResult.getSimilarity());
                                    resultData.put("userImageString", wbFaceVerifyResult.getUserImageString());
                                    // errorMsg carries the SDK's description on this path; the
                                    // other failure paths use fixed messages.
                                    resultData.put("errorMsg", error.getDesc());
                                    data.put("data", resultData);
                                    result.success(data);

                                } else {
                                    Log.e("dingDang", "sdk返回error为空！");
                                    Map<String, Object> data = new HashMap<>();
                                    Map<String, Object> resultData = new HashMap<>();
                                    data.put("result", false);
                                    data.put("msg", "认证失败");
                                    resultData.put("orderNo", orderNo);
                                    resultData.put("similarity", wbFaceVerifyResult.getSimilarity());
                                    resultData.put("errorMsg", "sdk返回error为空！");
                                    data.put("data", resultData);
                                    result.success(data);
                                }
                            }
                        } else {
                            Log.e("dingDang", "sdk返回结果为空！");
                            Map<String, Object> data = new HashMap<>();
                            Map<String, Object> resultData = new HashMap<>();
                            data.put("result", false);
                            data.put("msg", "认证失败");
                            resultData.put("orderNo", orderNo);
                            resultData.put("errorMsg", "sdk返回结果为空！");
                            data.put("data", resultData);
                            result.success(data);
                        }
                        // Runs after every onFinish outcome, including a null result, so the SDK
                        // is released whether or not verification succeeded.
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }

            /****
             * 1. sdk初始化失败
             ****/
            @Override
            public void onLoginFailed(WbFaceError error) {
                // Login failures never open the face page. A parameter-domain error gets the
                // wrong-parameters message, any other domain the login-failed message, and a null
                // error its own message. Every branch replies and then releases the SDK.
                Log.i("dingDang", "onLoginFailed!");
                if (error != null) {
                    Log.d("dingDang", "登录失败！domain=" + error.getDomain() + " ;result= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Map<String, Object> data = new HashMap<>();
                        Map<String, Object> resultData = new HashMap<>();
                        data.put("result", false);
                        data.put("msg", "认证失败");
                        resultData.put("orderNo", orderNo);
                        resultData.put("errorMsg", "传入参数有误！");
                        data.put("data", resultData);
                        result.success(data);

                    } else {
                        Map<String, Object> data = new HashMap<>();
                        Map<String, Object> resultData = new HashMap<>();
                        data.put("result", false);
                        data.put("msg", "认证失败");
                        resultData.put("orderNo", orderNo);
                        resultData.put("errorMsg", "登录刷脸sdk失败！");
                        data.put("data", resultData);
                        result.success(data);
                    }
                } else {
                    Map<String, Object> data = new HashMap<>();
                    Map<String, Object> resultData = new HashMap<>();
                    data.put("result", false);
                    data.put("msg", "认证失败");
                    resultData.put("orderNo", orderNo);
                    resultData.put("errorMsg", "sdk返回error为空！");
                    data.put("data", resultData);
                    result.success(data);
                    Log.e("dingDang", "sdk返回error为空！");
                }
                WbCloudFaceVerifySdk.getInstance().release();
            }

        });
    }
    //endregion

    private void initMonitorCrash(String appId,
                                  String token,
                                  String appChannel,
                                  int versionCode) {
        MonitorCrash.Config config = MonitorCrash.Config
                .app(appId)
                .token(token)
                .versionCode(versionCode)
                .dynamicParams(new MonitorCrash.Config.IDynamicParams() {
                    @Override
                    public String getDid() {
                        return null;
                    }

                    @Override
                    public String getUserId() {
                        return userId;
                    }
                })
                .exitType(ExitType.EXCEPTION)
                .crashProtect(true)
                .fixPageView(true)
                .enableApmPlusLog(true)
                .enableOptimizer(true)
                .channel(appChannel)
                .build();

        // init may return null, and start is called only when it did not.
        monitorCrash = MonitorCrash.init(this.activity, config);
        if (monitorCrash != null) {
            monitorCrash.start();
        }
    }

    /**
     * Enables block, serious-block, FPS, memory, operation, start, page, network, battery, CPU and
     * disk monitors with local log recovery. Debug mode follows the 'isDebug' argument of
     * 'APMInit'. All dynamic params return null except the user id, which is read from the field
     * each time.
     */
    private void initApmInsight(String appId, String token, String appChannel, boolean isDebug) {
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
        builder.aid(appId);
        builder.token(token);
        builder.blockDetect(true);
        builder.seriousBlockDetect(true);
        builder.fpsMonitor(true);
        builder.memoryMonitor(true);
        builder.operateMonitor(true);
        builder.startMonitor(true);
        builder.pageMonitor(true);
        builder.netMonitor(true);
        builder.batteryMonitor(true);
        builder.debugMode(isDebug);
        builder.channel(appChannel);
        builder.enableLogRecovery(true);
        builder.enableAPMPlusLocalLog(true);
        builder.cpuMonitor(true);
        builder.diskMonitor(true);
        builder.setDynamicParams(new IDynamicParams() {
            @Override
            public String getAbSdkVersion() {
                return null;
            }

            @Override
            public String getDid() {
                return null;
            }

            @Override
            public String getSsid() {
                return null;
            }

            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getUserUniqueID() {
                return null;
            }
        });

        ApmInsight.getInstance().start(builder.build());
    }

    //region  方法

    // 监听最新录屏视频文件
    private void startVideoObservers() {
        List<String> dirs = new ArrayList<>();
        for (ScreenshotDir directory : ScreenshotDir.values()) {
            dirs.add(directory.getPath());
        }

        for (int i = 0; i < dirs.size(); i++) {
            File file = findLatestFile(dirs.get(i));
            if (file == null) continue;
            String type = getMimeType(file.getPath());
            if (type != null && type.contains("video") && !observers.containsKey(file.getPath())) {
                FileObserver observer;
                // The File constructor of FileObserver exists from Android Q; older versions use
                // the String path constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    observer = new FileObserver(file) {
                        @Override
                        public void onEvent(int event, String path) {
                            onVideoFileChanged(event, file);
                        }
                    };
                } else {
                    observer = new FileObserver(file.getPath()) {
                        @Override
                        public void onEvent(int event, String path) {
                            onVideoFileChanged(event, file);
                        }
                    };
                }
                // Registered before startWatching, so the debounce timer's observers.containsKey
                // check sees this file as soon as events can arrive.
                observers.put(file.getPath(), observer);
                observer.startWatching();
            }
        }
    }

    /**
     * Stops every per-file observer, empties the map and then reports recording off. Once the map
     * is empty, any debounce task still pending finds no key and sends nothing.
     */
    private void stopObservers() {
        Iterator<Map.Entry<String, FileObserver>> iterator = observers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileObserver> entry = iterator.next();
            entry.getValue().stopWatching();
        }
        observers.clear();
        setRecordingState(false);
    }

    /**
     * Debounces recording state from file growth. When the size grows past lastFileSize, the
     * pending timer is cancelled, a MODIFY event reports recording on, and the size is stored. A
     * new 1.5-second check is then scheduled. For example, growth to 1000 from 500 reports true;
     * if no further growth follows, after 1.5 s newFileSize 1000 equals lastFileSize 1000 and
     * false is sent.
     */
    private void onVideoFileChanged(int event, File file) {
        long newFileSize = file.length();
        if (newFileSize > lastFileSize) {
            Timer timer = debounceTimer;
            if (timer != null) {
                try {
                    // Cancelling and setting the field to null makes the block below schedule a
                    // fresh check, so the check fires 1.5 s after the latest growth rather than
                    // the first.
                    timer.cancel();
                    debounceTimer = null;
                } catch (Exception ignore) {
                }
            }
            setRecordingState(event == FileObserver.MODIFY);
            // The length is read again here instead of using newFileSize, so writes that happen
            // between the two reads are counted.
            lastFileSize = file.length();
        }
        // If the size did not grow and a check is already pending, nothing new is scheduled, so
        // no-growth events do not push the check later.
        if (debounceTimer == null) {
            debounceTimer = new Timer();
            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread checks the map, so a file dropped by stopObservers or
                    // 'disposeScreenRecord' sends no late state.
                    if (observers.containsKey(file.getPath())) {
                        setRecordingState(newFileSize != lastFileSize);
                    }
                }
            }, 1500L);
        }
    }
    //endregion

    //region 平台实现方法

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.PluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.aixi.app/native");
        channel.setMethodCallHandler(this);
        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.aixi.duAuth/event");

        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink is kept in the static field so that code outside this class can push
                // events while Dart listens.
                eventSink = events; // 把事件通道传进去
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });

        context = flutterPluginBinding.getApplicationContext();
        ContextHolder.init(context);
        // CloudConfig gets the engine's texture registry, and the capturer built on it is what the
        // GL callbacks and 'captureRTCVideoFrame' use.
        cloudConfig = new CloudConfig(context, flutterPluginBinding.getTextureRegistry(), "");
        videoCapture = new FrameCapturer(cloudConfig);
        videoCapture.setFrameCount(4);
        videoCapture.setQuality(70);
        videoCapture.setMaxSize(480);
        videoCapture.setInterval(500L);
        videoCapture.setEnabled(true);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.PluginBinding binding) {
        ContextHolder.clear();
        channel.setMethodCallHandler(null);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) throws JSONException {

        if (call.method.startsWith("jverify_")) {
            JVerifyHandler.INSTANCE.handle(this.context, call, result);
            return;
        }

        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                return;

            case "toNotificationSettings": {
                Intent intent;
                // Android 8.0 and later open the app's own notification settings page; older
                // versions fall back to the app details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0引导
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else { // 其他
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result.success(null);
                return;
            }

            case "getAndroidOAID": {
                String oaid = "";
                // Replies with an empty string when OAID is not supported, never null.
                if (OaidSupport.isSupported(this.context)) {
                    oaid = DeviceIdentifier.getOaid(this.context);
                }
                result.success(oaid);
                return;
            }

            case "displayNotification": {
                if (!(call.arguments instanceof Map)) {
                    return;
                }

                String title = call.argument("title");
                String content = call.argument("content");
                String channelID = call.argument("channelId");
                String channelName = call.argument("channelName");
                String data = call.argument("extra");
                // A notification is shown only when title, content, channelId and channelName are
                // all present. extra and notifyId may be null, and the reply is null either way.
                if (title != null && content != null && channelID != null && channelName != null) {
                    NotificationHelper.INSTANCE.show(context, title, content, channelID, channelName, data, call.argument("notifyId"));
                }
                result.success(null);
                return;
            }

            case "getAndroidID":
                result.success(DeviceIdentifier.getAndroidId(context));
                return;

            case "registerAndroidDeviceIdentifier":
                // Registers with the application instance rather than the plugin's context, then
                // always replies true.
                DeviceIdentifier.register(AixiApplication.instance);
                result.success(true);
                return;

            case "isNetworkAvailable":
                ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    // True only when an active network exists and reports itself connected; a null
                    // manager also gives false.
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    result.success(networkInfo != null && networkInfo.isConnected());
                } else {
                    result.success(false);
                }
                return;

            case "getAndroidInstalledApp":
                // Loading the label of every installed app is done on a new thread. The JSON reply
                // is posted back to the main looper, and Dart waits until it arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PackageManager packageManager = context.getPackageManager();
                        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);

                        List<AppInfo> list = new ArrayList<>();
                        for (ApplicationInfo applicationInfo : applicationInfoList) {
                            // An app counts as a system app when FLAG_SYSTEM is set in its flags.
                            // The label is loaded through the PackageManager.
                            AppInfo appInfo = new AppInfo(applicationInfo.loadLabel(packageManager).toString(),
                                    applicationInfo.packageName,
                                    (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                            list.add(appInfo);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Gson serialises the list into a JSON array string of AppInfo
                                // objects, and that string is the reply.
                                result.success(new Gson().toJson(list));
                            }
                        });
                    }
                }).start();
                return;

            case "getCoordinate":
                getLocation(result);
                return;

            // Replies with an empty string and does nothing else; 'openFULive' and
            // 'dismissBeautyViewController' likewise only reply.
            case "initFULive":
                result.success("");
                return;

            case "networkMonitor":
                watchNetwork();
                result.success(null);
                return;

            case "starInVideoBeauty":
                // Installs the frame listener; the reply does not wait for the GL context to be
                // created.
                startBeautyFilter();
                result.success(null);
                return;

            case "endInVideoBeauty":
                // Passing null with the same pixel format and buffer type removes the listener
                // that startBeautyFilter installed.
                TRTCCloud.sharedInstance(activity).setLocalVideoProcessListener(
                        TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                        TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                        null);
                result.success(null);
                return;

            case "reportCustomErr":
                String type = call.argument("type");
                String content = call.argument("content");
                HashMap<String, String> dimension = call.argument("dimension");
                HashMap<String, Long> metric = call.argument("metric");
                // content must be JSON text. A JSONException is swallowed, so nothing is reported,
                // yet Dart still gets a null reply.
                try {
                    ApmReporter.reportCustom(type, dimension, metric, new JSONObject(content));
                } catch (JSONException e) {
                }
                result.success(null);
                return;

            case "getAndroidTimLogs":
                // Looks in the app's external files folder for the IM SDK log directory. A null
                // listing, such as a missing folder, replies with an empty list.
                File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files/log/tencent/imsdk");
                File[] files = dir.listFiles();
                if (files != null) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String todayStr = dateFormat.format(calendar.getTime());
                    // Calendar.add rolls back across month and year ends, so the day before the
                    // first of a month is the last day of the previous month.
                    calendar.add(Calendar.DATE, -1);
                    String yesterdayStr = dateFormat.format(calendar.getTime());

                    // Replies with the paths of the copies in internal storage, not with the
                    // original files.
                    result.success(collectImsdkLogs(todayStr, yesterdayStr, files));
                } else {
                    result.success(Collections.emptyList());
                }
                return;
            case "setAPMUserData":
                // Only stores the id; the APM and crash callbacks read it each time they build a
                // report.
                userId = call.argument("userId");
                result.success(null);
                return;

            case "checkAndroidHasLocationPermission":

                // Either coarse or fine location permission is enough to reply true.
                boolean isCoarseEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean isFineEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                result.success(isCoarseEnable || isFineEnable);
                return;

            case "APMInit":
                String appId = call.argument("appId");
                String appToken = call.argument("appToken");
                String appChannel = call.argument("appChannel");
                // The casts unbox the arguments, so appCode must arrive as an Integer and isDebug
                // as a Boolean; a null or other type throws out of onMethodCall.
                int versionCode = (int)call.argument("appCode");
                boolean apmLogEnable = (boolean)call.argument("isDebug");
                // Both monitors get the same app id, token and channel, and initMonitorCrash needs
                // an attached Activity.
                initMonitorCrash(
                        appId,
                        appToken,
                        appChannel,
                        versionCode
                );

                initApmInsight(
                        appId,
                        appToken,
                        appChannel,
                        apmLogEnable
                );
                result.success(null);
                return;

            case "getUmengZID":
                result.success(UMConfigure.getUmengZID(context));
                return;

            case "getUmengMobInstallLink":
                // The reply comes from the listener. onError gives code -1, onInstall gives code 1
                // plus the url when the uri text is non-empty and -1 otherwise, and onLink never
                // replies.
                MobclickLink.getInstallParams(context, false, new UMLinkListener() {
                    @Override
                    public void onError(String error) {
                        Log.e("dingDang", "onError: " + error);
                        HashMap<String, Object> maps = new HashMap<>();
                        maps.put("code", -1);
                        result.success(maps);
                    }

                    @Override
                    public void onInstall(HashMap params, Uri uri) {
                        Log.e("dingDang", "onInstall: " + params + ", uri: " + uri);
                        HashMap<String, Object> maps = new HashMap<>();
                        if (!TextUtils.isEmpty(uri.toString())) {
                            maps.put("code", 1);
                            maps.put("url", uri.toString());
                        } else {
                            maps.put("code", -1);
                        }
                        result.success(maps);
                    }

                    @Override
                    public void onLink(String path, HashMap params) {
                    }
                });
                return;

            case "dismissBeautyViewController": {
                result.success(true);
                return;
            }

            case "showNotifyOverlay": {
                // The whole argument is the overlay JSON; null becomes '{}' before the overlay
                // helper gets it.
                String overlayJson = call.arguments();
                OverlayHelper.Companion.getInstance(context).show(overlayJson == null ? "{}" : overlayJson);
                result.success(null);
                return;
            }

            case "dismissNotifyOverlay": {
                OverlayHelper.Companion.getInstance(context).dismiss();
                result.success(null);
                return;
            }

            case "selfRTCYellowState": {
                // The casts unbox state and black as Boolean, count and radius as Integer, and
                // sigma as Double; any null or other type throws.
                boolean state = (boolean) call.argument("state");
                int count = (int) call.argument("count");
                int radius = (int) call.argument("radius");
                double sigma = (double) call.argument("sigma");
                blackEnabled = (boolean) call.argument("black");

                beautyEnabled = state;
                // Enabled: count is clamped to at least 1 (0 gives 1, 3 stays 3), and radius and
                // sigma are copied. Disabled: defaults 1, 16 and 16.0 are restored and black
                // output is forced off even if 'black' was true.
                if (state) {
                    blurCount = count < 1 ? 1 : count;
                    blurRadius = radius;
                    blurSigma = (float) sigma;
                } else {
                    blurCount = 1;
                    blurRadius = 16;
                    blurSigma = 16.0F;
                    blackEnabled = false;
                }
                result.success(null);
                return;
            }
            case "requestAndroidOverlayPermission":
                final int REQUEST_CODE = 0xff01;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the Activity, so onAttachedToActivity must have run; the reply is
                // sent at once, not when the settings page returns.
                activity.startActivityForResult(intent, REQUEST_CODE);
                result.success(null);
                return;

            case "isGpsEnableIfPermissionGranted":
                checkGpsEnabled(result);
                return;

            case "watchScreenRecordStatus":
                // From Android 14 the system screen capture callback replaces file watching.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On Android 14 and later, each capture reported by the system becomes a
                    // 'screenshot' call with a timestamp, and no file watching is set up.
                    captureCallback = () -> onScreenCaptured();
                    Log.d("INFO","SS CAPTURED");
                    activity.registerScreenCaptureCallback(activity.getMainExecutor(), captureCallback);
                } else {
                    // Before Android 14, the newest existing videos are watched first, and then
                    // the folders themselves are watched for new screenshots and recordings.
                    startVideoObservers();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        List<File> dirs = new ArrayList<>();
                        List<String> dirPaths = new ArrayList<>();

                        for (ScreenshotDir screenshotDir : ScreenshotDir.values()) {
                            dirs.add(new File(screenshotDir.getPath()));
                            dirPaths.add(screenshotDir.getPath());
                        }

                        // A single observer covers every folder, but the event gives only a bare
                        // file name. Each folder path is therefore tried, and only files that
                        // exist are handled. The name 'a.mp4' checks the Screen recordings, DCIM
                        // Screenshots and Pictures Screenshots folders in turn.
                        screenObserver = new FileObserver(dirs) {
                            @Override
                            public void onEvent(int event, String name) {
                                for (String dirPath : dirPaths) {
                                    File file = new File(dirPath + name);
                                    if (file.exists()) {
                                        String type = getMimeType(file.getPath());
                                        if (type == null) continue;
                                        // A CREATE or MODIFY event on a video reports recording on
                                        // and watches the newest video. The same events on an
                                        // image send its path as a screenshot. continue moves on
                                        // to the next folder.
                                        if (event == FileObserver.CREATE || event == FileObserver.MODIFY) {
                                            // 当前文件存在处理选择
                                            if (type.contains("video")) {
                                                setRecordingState(true);
                                                startVideoObservers();
                                                continue;
                                            }
                                            if (type.contains("image")) {
                                                mainHandler.post(() -> notifyImage(file));
                                                continue;
                                            }
                                        }
                                        // 其他情况，检测是否都停止录屏
                                        if (type.contains("video")) {
                                            // Any other event on a video drops all per-file
                                            // observers and reports recording off. It then
                                            // reattaches to whatever is now the newest video in
                                            // each folder.
                                            stopObservers();
                                            setRecordingState(false);
                                            startVideoObservers();
                                        }
                                    }
                                }
                            }

                            // Sends the file's path, unlike notifyScreenshot, which sends a
                            // timestamp.
                            private static void notifyImage(File file) {
                                channel.invokeMethod("screenshot",file.getPath());
                            }
                        };
                        screenObserver.startWatching();
                    } else {
                        // Below Android Q, one path-based observer is made per folder and added to
                        // screenObservers, so all of them can be stopped later.
                        for (ScreenshotDir screenshotDir : ScreenshotDir.values()) {
                            screenObserver = new FileObserver(screenshotDir.getPath()) {
                                @Override
                                public void onEvent(int event, String name) {
                                    File file = new File(screenshotDir.getPath() + name);
                                    if (file.exists()) {
                                        String type = getMimeType(file.getPath());
                                        // return rather than continue, because each observer here
                                        // watches a single folder.
                                        if (type == null) return;
                                        if (event != FileObserver.CREATE && event != FileObserver.MODIFY) {
                                            if (type.contains("video")) {
                                                stopObservers();
                                                setRecordingState(false);
                                                startVideoObservers();
                                            }
                                        } else {
                                            if (type.contains("video")) {
                                                setRecordingState(true);
                                                startVideoObservers();
                                            } else if (type.contains("image")) {
                                                mainHandler.post(() -> notifyImage(file));
                                            }
                                        }
                                    }
                                }

                                private static void notifyImage(File file) {
                                    channel.invokeMethod("screenshot",file.getPath());
                                }
                            };
                            screenObserver.startWatching();
                            screenObservers.add(screenObserver);
                        }
                    }
                }
                result.success(null);
                return;

            case "enabledScreenRecord":
                // true clears FLAG_SECURE so the window can be captured; false sets it, which
                // blocks screenshots and recordings of this window. A null argument throws when
                // the Boolean is unboxed.
                if ((Boolean) call.arguments) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
                result.success(null);
                return;

            case "disposeScreenRecord": {
                // When the Android 14 callback was registered, it is unregistered; the file
                // observers are stopped in any case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (captureCallback != null) {
                        activity.unregisterScreenCaptureCallback(captureCallback);
                        captureCallback = null;
                    }
                }
                // screenObserver is stopped whether it is the single Q-and-later observer or the
                // last per-folder one.
                if (screenObserver != null) {
                    screenObserver.stopWatching();
                }
                for (FileObserver observer : screenObservers) observer.stopWatching();
                screenObservers.clear();
                Iterator<Map.Entry<String, FileObserver>> iterator = observers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, FileObserver> entry = iterator.next();
                    entry.getValue().stopWatching();
                }
                // The per-file map is emptied here without sending a recording state, unlike
                // stopObservers, which sends false.
                observers.clear();
                result.success(null);
                return;
            }

            case "enabledScreenOn":
                // true keeps the screen on while this window is visible, and false removes the
                // flag. A null argument throws when it is unboxed.
                if ((Boolean) call.arguments) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                return;

            case "checkAndroidOverlayPermission":
                // Reads the overlay permission straight from Settings;
                // 'requestAndroidOverlayPermission' opens the page that grants it.
                result.success(Settings.canDrawOverlays(context));
                return;

            case "androidInDebugMode":
                result.success(false);
                return;

            case "androidBuildInfo":
                // Replies with a map of build strings keyed brand, device, display, manufacturer,
                // model and product.
                Map<String, String> info = new HashMap<>();
                info.put("brand", Build.BRAND);
                info.put("device", Build.DEVICE);
                info.put("display", Build.DISPLAY);
                info.put("manufacturer", Build.MANUFACTURER);
                info.put("model", Build.MODEL);
                info.put("product", Build.PRODUCT);
                result.success(info);
                return;

            case "toAndroidAppSettings":
                Intent intentApp = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intentApp.setData(Uri.fromParts("package", context.getPackageName(), null));
                intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentApp);
                result.success(null);
                return;

            case "viewAppStore": {
                try {
                    // If no app handles the market URI, startActivity throws, and a short toast
                    // shows instead. Dart gets a null reply in both cases.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(storeIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
                result.success(null);
                return;
            }

            case "isSimulator":
                result.success(EmulatorDetectUtil.isEmulator(context));
                return;

            case "androidSupportArm64":
                // True when the device lists any 64-bit ABI at all.
                result.success(Build.SUPPORTED_64_BIT_ABIS.length > 0);
                return;

            case "openFULive":
                result.success(null);
                return;

            case "getBlurLogDir":
                // Replies with the path of a 'blur_logs' folder under the cache directory; the
                // folder is not created here.
                result.success(new File(context.getCacheDir(), "blur_logs").getAbsolutePath());
                return;

            // The reply comes at once; the frames follow as a captureRTCVideoFrame call to Dart.
            case "captureRTCVideoFrame":
                if (videoCapture != null) {
                    videoCapture.capture(3000L);
                }
                result.success(null);
                return;

            case "getDownloadChannel":
                // Always replies with the fixed channel name 'share'.
                result.success("share");
                return;

            case "huiYanFaceReview":
                openFaceVerify(call, result);
                return;

            case "startRTCForeground": {
                // Android 12 and later start the service from the application's context, and older
                // versions from the Activity. The string argument is passed as the 'rtc_content'
                // extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12 及以上
                    Context ctx = AixiApplication.Companion.getContext();
                    if (ctx == null) return;
                    Intent intentStartSer = new Intent(ctx, RTCForegroundService.class);
                    intentStartSer.putExtra("rtc_content", (String) call.arguments);
                    ctx.startService(intentStartSer);
                } else {
                    // 低版本（Activity 存在）
                    if (activity == null) return;
                    Intent intentStartSer = new Intent(activity, RTCForegroundService.class);
                    intentStartSer.putExtra("rtc_content", (String) call.arguments);
                    activity.startService(intentStartSer);
                }
                result.success(null);
                return;
            }
            case "stopRTCForeground": {
                // Stopped through the plugin's application context, whichever context started the
                // service.
                context.stopService(new Intent(context, RTCForegroundService.class));
                result.success(null);
                return;
            }

            case "checkCameraEnable": {
                // ok starts as true with an empty reason. It becomes false with 'camera_in_use'
                // only when getCameraIdList or openCamera throws CameraAccessException with reason
                // CAMERA_IN_USE or MAX_CAMERAS_IN_USE; any other reason leaves ok true.
                Map<String, Object> maps = new HashMap<>();
                maps.put("ok", true);
                maps.put("reason", "");

                CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] cameraIds = cm.getCameraIdList();
                    if (cameraIds.length > 0) {
                        // Every state callback closes the device, so a successful open only probes
                        // the camera and does not keep it. The null handler means callbacks use
                        // the current thread's looper.
                        cm.openCamera(cameraIds[0], new CameraDevice.StateCallback() {
                            @Override
                            public void onOpened(@NonNull CameraDevice camera) {
                                camera.close();
                            }
                            @Override
                            public void onDisconnected(@NonNull CameraDevice camera) {
                                camera.close();
                            }
                            @Override
                            public void onError(@NonNull CameraDevice camera, int error) {
                                camera.close();
                            }
                        }, null);
                    }
                } catch (CameraAccessException e) {
                    int reason = e.getReason();
                    if (reason == CameraAccessException.CAMERA_IN_USE || reason == CameraAccessException.MAX_CAMERAS_IN_USE) {
                        maps.put("ok", false);
                        maps.put("reason", "camera_in_use");
                    }
                }

                // The audio reset runs whatever the camera result: it abandons focus with a null
                // listener, sets normal mode and turns the speakerphone off.
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(null);
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(false);

                result.success(maps);
                return;
            }

            case "launchPayUrl": {
                launchBrowser(call, result);
                return;
            }

            case "sandPay": {
                // The Result is stored in the static pendingResult and also answered at once with
                // null, before the cashier SDK reports anything through its callback.
                pendingResult = result; // 缓存 result
                String cashierUrl = call.argument("cashierUrl");
                PayTypeSdk.getInstance().cashierPay(this.activity,
                        cashierUrl,
                        new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onError(String s, String s1, String s2) {
                            }

                            @Override
                            public void onFinish(String s) {
                            }
                        }
                );
                result.success(null);
                return;
            }

            case "writeClsLog": {
                result.success(null);
                return;
            }

            case "exportCrashLog": {
                // Exports the crash log through the attached Activity, then replies with null.
                CrashLogExporter.export(activity);
                result.success(null);
                return;
            }

            case "testErrorCrash": {
                return;
            }

            case "getAPMUserDid": {
                result.success(ApmReporter.getDid());
                return;
            }

            case "cleanApmConfig": {
                ApmReporter.clearConfig();
                result.success(null);
                return;
            }


            default:
                result.notImplemented();
        }
    }
    //endregion

    //region 定位服务
    private void getLocation(MethodChannel.Result reply) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!(isGPSEnable || isNetEnable)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("code", 0);
            maps.put("message", "定位服务未开启");
            reply.success(maps);
        } else {
            Location lastKnownLocation = null;
            for (String provider : locationManager.getProviders(true)) {
                @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);
                // The first provider's value is taken even if it is null. After that, only a
                // non-null fix with a smaller accuracy radius replaces the current best.
                if (lastKnownLocation == null || (location != null && lastKnownLocation.getAccuracy() > location.getAccuracy())) {
                    // Found best last known location
                    lastKnownLocation = location;
                }
            }

            // Enabled providers with no cached fix end here with code 0; a success reply carries
            // code 1 with latitude and longitude.
            if (lastKnownLocation == null) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("code", 0);
                maps.put("message", "获取定位失败");
                reply.success(maps);

            } else {
                Map<String, Object> maps = new HashMap<>();
                maps.put("code", 1);
                maps.put("message", "succeed");
                maps.put("latitude", lastKnownLocation.getLatitude());
                maps.put("longitude", lastKnownLocation.getLongitude());
                reply.success(maps);
            }

        }

    }

    //endregion

    //region 日志文件
    private List<String> collectImsdkLogs(String today, String yesterday, File[] files) {
        List<String> names = new ArrayList<>();
        // toLowerCase applies only to the '.xlog' literal, but the prefix and the date digits are
        // already lowercase, so the whole name is lowercase.
        names.add("imsdk_c_" + today + ".xlog".toLowerCase(Locale.getDefault()));
        names.add("imsdk_c_" + yesterday + ".xlog".toLowerCase(Locale.getDefault()));

        List<String> paths = new ArrayList<>();

        File outDir = new File(context.getFilesDir(), "logs");
        // The result of mkdirs is not checked; if it fails, the copies below fail inside copyFile.
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        for (File file : files) {
            String lower = file.getName().toLowerCase(Locale.getDefault());
            if (!names.contains(lower)) continue;

            File dst = new File(outDir, file.getName());
            if (!dst.exists()) {
                try {
                    dst.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FileOutputStream truncates dst, so a copy from an earlier call is overwritten with
            // the current contents.
            copyFile(file.getAbsolutePath(), dst.getAbsolutePath());
            paths.add(dst.getAbsolutePath());
        }

        return paths;
    }

    /**
     * Streams srcPath into destPath through a 1 KiB buffer; try-with-resources closes both
     * streams. An IOException is printed and swallowed, so a failed copy can leave a partial or
     * empty destination.
     */
    private void copyFile(String srcPath, String destPath) {
        try (FileInputStream in = new FileInputStream(srcPath);
             FileOutputStream out = new FileOutputStream(destPath)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file. The buffer is never empty, so a count of 0 cannot
            // occur and > 0 stops the loop only at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region GL资源
    private void releaseGlResources() {
        int[] temp = new int[1];

        if (framebufferId != 0) {
            // A one-element array is reused because the GL delete calls take an array and an
            // offset, even for a single id.
            temp[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, temp, 0);
            framebufferId = 0;
        }

        if (textureId != 0) {
            temp[0] = textureId;
            GLES20.glDeleteTextures(1, temp, 0);
            textureId = 0;
        }

        // 重置缓存尺寸
        cachedHeight = 0;
        cachedWidth = 0;
    }

    //endregion
}
