/*
 * Reads app_id from the configuration that ConfigManager holds.
 */
package com.ss.union.game.sdk.core.base.config;

public class AppIdManager {
    public static String lgAppID() {
        return ConfigManager.config.optString("app_id");
    }
}
