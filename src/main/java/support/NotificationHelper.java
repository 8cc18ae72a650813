/*
 * Every notification of the app is made by build, which both show and RTCForegroundService use,
 * and every tap target by launch, which OverlayHelper reuses. show picks the id, build makes the
 * channel and the Notification, and the manager posts it.
 */
package support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Posts the app's notifications; tapping one opens the app. */
public enum NotificationHelper {
    INSTANCE;

    /**
     * Automatic ids start at 1 << 20 (1048576) and count up, keeping clear of small fixed ids such
     * as RTCForegroundService's 1001; two shows without a notifyId give two notifications.
     */
    private int nextId = 1 << 20;

    /** Posts on the channel, under notifyId or, when it is null, as a new notification. */
    public void show(Context context, String title, String content, String channelId, String channelName, String extra, Integer notifyId) {
        int id = notifyId != null ? notifyId : nextId++;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, build(context, channelId, channelName, title, content, extra, id));
    }

    /** Creates the channel and a notification on it that opens the app, with extra, when tapped. */
    public Notification build(Context context, String channelId, String channelName, String title, String content, String extra, int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id doubles as the request code, so each notification keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT lets a repost under the same id replace the extra.
        PendingIntent tap = PendingIntent.getActivity(context, id, launch(context).putExtra("extra", extra),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
    }

    /** Opens the app as its launcher icon does. */
    public Intent launch(Context context) {
        // setPackage limits the launcher intent to this app, and the new-task flag lets contexts
        // other than activities start it.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
