/*
 * Robolectric tests of no-account payment against an in-process PayServer, which record each
 * callback result as a "code message" string. start points the VGameCore configuration at the
 * server, and result pumps the main looper so that posted replies arrive, clicking a dialog button
 * first if asked. The tests run in name order, so errorPaths runs first and checks the state
 * before any init.
 */
package com.ss.union.game.sdk.pay;

import static android.provider.Settings.Secure.ANDROID_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoAccountPayServiceTest {
    private final NoAccountPayService service = NoAccountPayService.INSTANCE;
    private final List<String> results = new ArrayList<>();
    private final LGPayCallback callback = (code, message) -> results.add(code + " " + message);
    private PayServer server;
    private Activity activity;

    private void start() throws Exception {
        Thread.sleep(1000);
        // A new server per test starts with no orders, so order numbers can be reused across
        // tests.
        server = new PayServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the Android ID that AppLogManager.getDid returns as the device id.
        Settings.Secure.putString(activity.getContentResolver(), ANDROID_ID, "device-1");
        VGameCore.init(activity, new JSONObject().put("app_id", "1001").put("app_name", "game")
                .put("pay_key", "key-1").put("pay_url", server.url()));
    }

    private void payByFields(String orderNo, String subject) {
        service.tryPayNoAccount("user-1", orderNo, subject, 100, "https://game.example/notify", "goods-1", null, 100, 1, "", callback);
    }

    private String sign() {
        return service.generateSignNoAccount("user-1", "order-1", "金币", "100", "https://game.example/notify", "goods-1", null, 100, 1, "", "key-1");
    }

    private String result(int button) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, until a result arrives or, when a
        // button is to be pressed, until a dialog appears.
        for (int i = 0; i < 500 && results.isEmpty() && (button == 0 || ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // button 0 means just wait, then take the oldest result.
        if (button == 0) return results.remove(0);
        // No result may arrive before the dialog is answered.
        assertEquals("[]", results.toString());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Clearing the latest dialog makes the next call wait for a new one instead of finding
        // this one again.
        ShadowAlertDialog.reset();
        return result(0);
    }

    @Test
    public void errorPaths() throws Exception {
        payByFields("order-1", "金币");
        assertEquals("-204 SDK还未初始化完成", result(0));
        start();
        payByFields("order-1", "");
        assertTrue(result(0).matches("103 .*subject.*"));
        // With a null Android ID, the device_id check fails with 103.
        Settings.Secure.putString(activity.getContentResolver(), ANDROID_ID, null);
        payByFields("order-1", "金币");
        assertTrue(result(0).matches("103 .*device_id.*"));
        payByFields("order-2", "金币");
        assertTrue(result(0).startsWith("116 "));
    }

    @Test
    public void payByFields() throws Exception {
        start();
        payByFields("order-1", "金币");
        // The server starts unpaid, so paying reports 1004.
        assertEquals("1004 unpaid", result(AlertDialog.BUTTON_POSITIVE));
        Thread.sleep(1000);
        server.setPaid(true);
        payByFields("order-2", "金币");
        assertEquals("0 paid", result(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void payByJson() throws Exception {
        start();
        service.tryPayNoAccount(sign(), callback);
        assertEquals("-2 支付已取消", result(AlertDialog.BUTTON_NEGATIVE));
        Thread.sleep(1000);
        service.tryPayNoAccount(sign(), callback);
        // The canceled attempt already created order-1 on this server, so reusing it is rejected
        // with 1002.
        assertEquals("1002 order_no used", result(0));
    }

    @Test
    public void signOrder() throws Exception {
        start();
        // Fixed expected sign for the fields in sign() with pay key key-1.
        assertEquals("148a769ab330f28ad4f9f4c07195c4ea", new JSONObject(sign()).getString("sign"));
    }
}
