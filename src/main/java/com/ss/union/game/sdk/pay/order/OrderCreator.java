/*
 * Talks to the pay server. post sends a JSON body to a path under the configured pay URL on a new
 * thread. It then delivers the parsed reply, or a NETWORK_ERROR object built from any exception,
 * to a Handler callback on the main looper. create uses post to open an order and turns the reply
 * into a success or failure call on CreateOrderCallback.
 */
package com.ss.union.game.sdk.pay.order;

import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.pay.callback.CreateOrderCallback;
import com.ss.union.game.sdk.pay.model.CreateOrderResult;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OrderCreator {
    public static final int NETWORK_ERROR = -1;

    public static void create(String appId, String deviceId, String sign, final CreateOrderCallback callback) {
        post("/order/create", Map.of("app_id", appId, "device_id", deviceId, "order", sign), msg -> {
            JSONObject answer = (JSONObject) msg.obj;
            int code = answer.optInt("code", NETWORK_ERROR);
            JSONObject data = answer.optJSONObject("data");
            // A reply with code 0 but no data object still fails, and is reported as NETWORK_ERROR
            // so a failure never carries code 0.
            if (code != 0 || data == null) {
                callback.onFailure(code == 0 ? NETWORK_ERROR : code, answer.optString("message"));
            } else {
                callback.onSuccess(new CreateOrderResult(data.optString("order_id"), data.optString("trade_no"), data.optString("pay_token")));
            }
            return true;
        });
    }

    public static void post(final String path, final Map<String, String> body, Handler.Callback callback) {
        // The Handler is bound to the main looper, so callbacks run on the UI thread whichever
        // thread calls post.
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        new Thread(() -> {
            JSONObject answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ConfigManager.PayConfig.getPayUrl() + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(body).toString().getBytes("UTF-8"));
                }
                answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
            } catch (Exception e) {
                // Connection errors, replies that are not JSON and HTTP error statuses
                // (getInputStream throws on these) all become code -1 with the exception text.
                answer = new JSONObject(Map.of("code", NETWORK_ERROR, "message", e.toString()));
            }
            handler.obtainMessage(0, answer).sendToTarget();
        }).start();
    }
}
