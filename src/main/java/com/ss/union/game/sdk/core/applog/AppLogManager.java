/*
 * Singleton that keeps the application context so that getDid can read the device's Android ID;
 * getDid returns null until init has run.
 */
package com.ss.union.game.sdk.core.applog;

import android.content.Context;
import android.provider.Settings;

public class AppLogManager {
    private static final AppLogManager INSTANCE = new AppLogManager();
    private Context context;

    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed in, so the singleton never
        // holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public String getDid() {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
