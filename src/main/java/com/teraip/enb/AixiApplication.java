/*
 * Keeps the running Application in the static instance from onCreate on, so Companion.getContext
 * can give a context to code that has none; it returns null before onCreate.
 */
package com.teraip.enb;

import android.app.Application;
import android.content.Context;

/** The app's Application, named in the manifest. */
public class AixiApplication extends Application {

    public static AixiApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static class Companion {
        /** The application, or null before it is created. */
        public static Context getContext() {
            return instance;
        }
    }
}
