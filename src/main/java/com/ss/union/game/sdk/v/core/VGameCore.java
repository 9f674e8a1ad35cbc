/*
 * Holds the SDK's startup state. init stores the configuration, starts AppLogManager, keeps the
 * activity for dialogs and marks the SDK as initialized.
 */
package com.ss.union.game.sdk.v.core;

import android.app.Activity;

import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;

import org.json.JSONObject;

public class VGameCore {
    private static Activity activity;
    private static boolean initSuccess;

    public static void init(Activity activity, JSONObject config) {
        ConfigManager.init(config);
        AppLogManager.getInstance().init(activity);
        VGameCore.activity = activity;
        // Set last, so the flag turns true only after the steps above have returned without
        // throwing.
        initSuccess = true;
    }

    public static boolean isSdkInitSuccess() {
        return initSuccess;
    }

    public static Activity getActivity() {
        return activity;
    }
}
