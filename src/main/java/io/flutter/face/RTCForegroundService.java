/*
 * Turns a start request into a foreground service: onStartCommand builds a notification titled
 * with the app's label and posts it under ID through startForeground. From Android R it declares
 * camera and microphone use. It cannot be bound.
 */
package io.flutter.face;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import support.NotificationHelper;

/** Keeps a call alive: a foreground service whose notification shows the rtc_content extra. The
 *  system removes the notification when the service stops. */
public class RTCForegroundService extends Service {

    private static final int ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = NotificationHelper.INSTANCE.build(this, "rtc_foreground", "通话",
                getApplicationInfo().loadLabel(getPackageManager()).toString(),
                intent.getStringExtra("rtc_content"), null, ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(ID, notification);
        }
        // Not sticky, so after being killed the system does not restart it with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
