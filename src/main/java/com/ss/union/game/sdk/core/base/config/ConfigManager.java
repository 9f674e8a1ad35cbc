/*
 * Keeps one JSON configuration in a static field and offers lookups of the app name, pay key and
 * pay URL. init replaces the whole object, and before init runs, every lookup reads an empty
 * object and gets an empty string.
 */
package com.ss.union.game.sdk.core.base.config;

import org.json.JSONObject;

public class ConfigManager {
    static JSONObject config = new JSONObject();

    public static void init(JSONObject config) {
        ConfigManager.config = config;
    }

    public static class AppConfig {
        public static String appName() {
            return config.optString("app_name");
        }
    }

    public static class PayConfig {
        public static String getPayKey() {
            return config.optString("pay_key");
        }

        public static String getPayUrl() {
            return config.optString("pay_url");
        }
    }
}
