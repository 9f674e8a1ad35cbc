/*
 * Writes each message to the Android debug log under the tag GameSDK.
 */
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.d("GameSDK", message);
    }
}
