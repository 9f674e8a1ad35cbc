/*
 * Logs payment events as a name followed by a JSON object of key/value pairs, always with
 * app_name. The events share static state: recordStart stamps startTime, prepare clears orderId
 * and recordOrder sets it. recordResult adds that orderId and the milliseconds since recordStart,
 * so without an earlier recordStart the duration counts from zero, which is the epoch.
 */
package com.ss.union.game.sdk.pay.statistics;

import com.ss.union.game.sdk.common.util.logger.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayStatistics {
    public static final PayStatistics tracker = new PayStatistics();
    private static String appName;
    private static String orderId;
    private static long startTime;

    public static void setAppName(String name) {
        appName = name;
    }

    public void trackStart(boolean withAccount, boolean localSign) {
        event("pay_start", "with_account", withAccount, "local_sign", localSign);
    }

    public static void recordStart(boolean withAccount, long totalAmount) {
        startTime = System.currentTimeMillis();
        event("pay_detail_start", "with_account", withAccount, "total_amount", totalAmount);
    }

    public static void prepare() {
        orderId = null;
        event("pay_prepare");
    }

    public static void recordCode(int code) {
        event("pay_code", "code", code);
    }

    public static void recordOrder(String id) {
        orderId = id;
        event("pay_order", "order_id", id);
    }

    public static void recordResult(boolean withAccount, long totalAmount, int code, String message) {
        event("pay_result", "with_account", withAccount, "total_amount", totalAmount, "code", code, "message", message,
                "order_id", orderId, "duration", System.currentTimeMillis() - startTime);
    }

    /**
     * values alternate key and value; an odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException.
     */
    private static void event(String name, Object... values) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_name", appName);
        for (int i = 0; i < values.length; i += 2) {
            params.put((String) values[i], values[i + 1]);
        }
        LogUtils.log(name + " " + new JSONObject(params));
    }
}
