/*
 * Draws a notification-like banner in a system overlay window. Companion.getInstance hands out one
 * helper bound to the application context. show builds the views from JSON and adds them to the
 * WindowManager, and dismiss removes them. Only one banner exists at a time, because show
 * dismisses the previous one first and banner is the only reference kept.
 */
package io.flutter.face.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import support.NotificationHelper;

/** A banner over other apps with a title and a content line; tapping it opens the app. */
public class OverlayHelper {

    private static OverlayHelper helper;

    private final Context context;
    private final WindowManager windowManager;
    private View banner;

    private OverlayHelper(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static class Companion {
        /** The one helper of the app. */
        public static OverlayHelper getInstance(Context context) {
            Context app = context.getApplicationContext();
            // A different application context, such as each Robolectric test has, replaces the
            // helper, so windows are never added through an old context.
            if (helper == null || helper.context != app) helper = new OverlayHelper(app);
            return helper;
        }
    }

    /** Shows the JSON's title and content in place of the banner shown; nothing without the overlay permission. */
    public void show(String json) throws JSONException {
        if (!Settings.canDrawOverlays(context)) return;
        // Parsing comes before dismiss, so malformed JSON throws and leaves the current banner up;
        // optString gives an empty line for a missing key.
        JSONObject data = new JSONObject(json);
        dismiss();
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xF2FFFFFF);
        layout.addView(text(data.optString("title"), 16, Typeface.BOLD));
        layout.addView(text(data.optString("content"), 14, Typeface.NORMAL));
        // The launcher intent carries FLAG_ACTIVITY_NEW_TASK, which starting an activity from an
        // application context needs.
        layout.setOnClickListener(v -> {
            context.startActivity(NotificationHelper.INSTANCE.launch(context));
            dismiss();
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(layout, params);
        banner = layout;
    }

    public void dismiss() {
        if (banner != null) {
            windowManager.removeView(banner);
            banner = null;
        }
    }

    private TextView text(String value, int sp, int style) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(0xFF222222);
        view.setTypeface(Typeface.DEFAULT, style);
        return view;
    }
}
