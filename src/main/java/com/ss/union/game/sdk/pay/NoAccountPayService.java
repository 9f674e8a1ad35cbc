/*
 * Runs a payment without a user account: it checks the merchant's parameters, signs them or takes
 * a ready JSON payload, limits how often requests go out, checks the app and device ids, then
 * creates an order on the server and shows a payment screen. The two tryPayNoAccount entry points
 * wrap the caller's callback so each result passing through it is logged and recorded in
 * PayStatistics before being forwarded. Both entry points end in startPay, which reads and updates
 * the lastRequestTime field on the shared INSTANCE. Order creation reports back through a
 * callback, so the final result arrives after tryPayNoAccount has returned.
 */
package com.ss.union.game.sdk.pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;
import com.ss.union.game.sdk.pay.model.CreateOrderResult;
import com.ss.union.game.sdk.pay.statistics.PayStatistics;
import com.ss.union.game.sdk.pay.order.OrderCreator;
import com.ss.union.game.sdk.pay.callback.CreateOrderCallback;
import com.ss.union.game.sdk.pay.callback.IPayNoAccountService;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.sign.PaySignGenerator;
import com.ss.union.game.sdk.pay.fragment.NoAccountPayFragment;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAccountPayService implements IPayNoAccountService {
    /**
     * Shared instance; because lastRequestTime is an instance field, the one-second limit covers
     * only callers that go through this object.
     */
    public static final NoAccountPayService INSTANCE = new NoAccountPayService();

    @Override
    public void tryPayNoAccount(
            @NonNull String cpUserId,
            @NonNull final String orderId,
            @NonNull String subject,
            final long totalAmount,
            @NonNull String notifyURL,
            // 以上为支付必须参数
            @NonNull String goodsId,
            String goodsDesc,
            long priceInFen,
            int count,
            String goodsExtra,
            final LGPayCallback callback) {
        LogUtils.log("no account pay start 1");

        // 统计开始支付
        PayStatistics.setAppName(ConfigManager.AppConfig.appName());
        // This entry point passes true as the second flag, and the JSON entry point passes false.
        PayStatistics.tracker.trackStart(false, true);
        // Start details are recorded before the callback and parameter checks here, whereas the
        // JSON entry point records them only after validation passes.
        PayStatistics.recordStart(false, totalAmount);

        // With no callback there is nowhere to send a result, so the call ends after logging and
        // the behaviour-check error.
        if (callback == null) {
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003001"));
            LogUtils.log("no account pay callback cannot be null");
            return;
        }

        // Wraps the caller's callback so each result is logged and recorded against totalAmount
        // first; exceptions thrown by the caller's callback are caught and printed so they never
        // reach the SDK code that reported the result.
        final LGPayCallback noAccountPayCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int errorCode, String message) {
                LogUtils.log("no account pay result: code = " + errorCode + " msg = " + message);
                // 统计支付结束
                PayStatistics.recordResult(false, totalAmount, errorCode, message);

                try {
                    callback.onPayResult(errorCode, message);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        // validatePayParams returns true when the request must stop, and by then it has already
        // sent the error to the callback; here the pay key is required because this path signs
        // locally.
        if (validatePayParams(cpUserId, orderId, subject, totalAmount, notifyURL
                , ConfigManager.PayConfig.getPayKey(), true, noAccountPayCallback)) {
            PayStatistics.recordCode(103);
            return;
        }

        // totalAmount is turned into text by string concatenation, so 600 becomes "600"; the
        // signature uses the configured pay key, which validation has just checked is not empty.
        final String sign = PaySignGenerator.generate(cpUserId, orderId, subject, "" + totalAmount
                , notifyURL, goodsId, goodsDesc, priceInFen, count, goodsExtra, "MD5", ConfigManager.PayConfig.getPayKey());

        if (TextUtils.isEmpty(sign)) {
            noAccountPayCallback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayStatistics.recordCode(103);
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003008"));
            return;
        }

        // The generated signature is the payload that order creation later receives.
        startPay(cpUserId, sign, noAccountPayCallback);
    }

    @Override
    public void tryPayNoAccount(final String json, final LGPayCallback callback) {
        LogUtils.log("no account pay start 2");

        // 统计开始支付
        PayStatistics.setAppName(ConfigManager.AppConfig.appName());
        PayStatistics.tracker.trackStart(false, false);

        if (callback == null) {
            LogUtils.log("no account pay callback cannot be null");
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003001"));
            return;
        }

        final LGPayCallback noAccountPayCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int errorCode, String message) {
                LogUtils.log("no account pay result: code = " + errorCode + " msg = " + message);

                // 统计支付结束
                try {
                    // The JSON is parsed again to get the amount for statistics; any parse failure
                    // is swallowed so the caller's callback is still invoked.
                    PayStatistics.recordResult(false, new JSONObject(json).optLong("total_amount"), errorCode, message);
                } catch (Throwable e1) {
                }


                try {
                    callback.onPayResult(errorCode, message);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        // Declared outside the try block so startPay can use it after parsing succeeds.
        String cpUserId = null;
        try {
            JSONObject jo = new JSONObject(json);
            cpUserId = jo.optString("cp_user_id");
            // optString returns "" and optLong returns 0 for missing keys, so a missing field
            // fails the emptiness or amount check instead of throwing; the pay-key check is turned
            // off for this path.
            if (validatePayParams(
                    cpUserId,
                    jo.optString("order_no"),
                    jo.optString("subject"),
                    jo.optLong("total_amount"),
                    jo.optString("notify_url"),
                    null, false,
                    noAccountPayCallback)) {
                PayStatistics.recordCode(103);
                return;
            }

            // 统计开始支付详情
            PayStatistics.recordStart(false, jo.optLong("total_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
            noAccountPayCallback.onPayResult(103, "支付请求参数 json 格式错误");
            PayStatistics.recordCode(103);
            return;
        }

        // The raw JSON string goes where the other entry point passes a generated signature, so
        // the later checks and order creation treat it as the sign.
        startPay(cpUserId, json, noAccountPayCallback);
    }

    /**
     * Uses the same signing as the field-based entry point but with a key supplied by the caller;
     * a null totalAmount becomes the text "null" through the concatenation.
     */
    @Override
    public String generateSignNoAccount(
            @NonNull String cpUserId,
            @NonNull String orderNo,
            @NonNull String subject,
            String totalAmount,
            @NonNull String notifyUrl,
            // 以上为支付必须参数
            @NonNull String goodsId,
            String goodsDesc,
            long priceInFen,
            int count,
            String goodsExtra,
            String payKey) {
        return PaySignGenerator.generate(cpUserId, orderNo, subject, "" + totalAmount
                , notifyUrl, goodsId, goodsDesc, priceInFen, count, goodsExtra, "MD5", payKey);
    }

    private static final int REQUEST_INTERVAL_MS = 1 * 1000;
    private long lastRequestTime = 0;

    /**
     * Only requests that get through update the timestamp, so rejected calls don't extend the
     * wait: if one is accepted at t=5000, a call at 5800 is rejected and one at 6000 is accepted.
     */
    private boolean isRequestThrottled() {
        if (System.currentTimeMillis() - lastRequestTime < REQUEST_INTERVAL_MS) {
            return true;
        }
        lastRequestTime = System.currentTimeMillis();
        return false;
    }

    /**
     * The throttle runs before the id checks, so a request that then fails those checks still
     * resets the one-second window.
     */
    private void startPay(String cpUserId, String sign, LGPayCallback callback) {
        if (isRequestThrottled()) {
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.behavior("1003002"));
            callback.onPayResult(116, "两次请求间隔不能少于1000ms");
            return;
        }

        // 发起支付的各种校验
        if (checkAppAndDeviceIds(sign, callback)) {
            return;
        }

        createOrderAndPay(AppIdManager.lgAppID(), cpUserId, AppLogManager.getInstance().getDid(), sign, callback);
    }

    /**
     * Returns true after reporting a failure. PayStatistics.prepare runs before any check, and the
     * app id is checked before the device id, so only the first missing id is reported.
     */
    private boolean checkAppAndDeviceIds(String sign, LGPayCallback callback) {
        PayStatistics.prepare();

        if (TextUtils.isEmpty(sign)) {
            callback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayStatistics.recordCode(103);
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003008"));
            return true;
        }

        String paramName = null;
        String lgAppId = AppIdManager.lgAppID();
        String lgDeviceId = AppLogManager.getInstance().getDid();
        if (TextUtils.isEmpty(lgAppId)) {
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003009"));
            paramName = "app_id";
        } else if (TextUtils.isEmpty(lgDeviceId)) {
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003010"));
            paramName = "device_id";
        }
        if (!TextUtils.isEmpty(paramName)) {
            // A missing device id, for example, produces a message with paramName set to
            // "device_id".
            callback.onPayResult(103, String.format("创建订单参数 %s 获取失败,请稍后重试.", paramName));
            PayStatistics.recordCode(103);
            return true;
        }

        return false;
    }

    /**
     * Order creation completes through the callback. On success the order id is recorded and the
     * payment screen is shown with the server's trade number, order id and pay token. On failure
     * the server's code and message go to the callback unchanged.
     */
    private void createOrderAndPay(final String lgAppID, final String cpUserId, final String lgDeviceId, final String sign, final LGPayCallback callback) {
        LogUtils.log("pay checkoutNativePayMode start");
        LogUtils.log("pay createOrder start");
        OrderCreator.create(lgAppID, lgDeviceId, sign, new CreateOrderCallback() {
            @Override
            public void onSuccess(final CreateOrderResult result) {
                PayStatistics.recordOrder(result.orderId);
                LogUtils.log("pay createOrder success " + result.tradeNo);
                NoAccountPayFragment.show(result.tradeNo, result.orderId, result.payToken, cpUserId, new LGPayCallback() {
                    @Override
                    public void onPayResult(int errorCode, String message) {
                        // The merchant's callback gets the result before the behaviour check logs
                        // success for code 0 or an error for any other code.
                        callback.onPayResult(errorCode, message);
                        if (errorCode == 0) {
                            LGBehaviourCheck.behaviour().normal(BCModuleEnum.NO_ACCOUNT_PAY, "error_code==0表示支付成功，您需要分发玩家的购买商品");
                        } else {
                            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.api(errorCode + "", message, "", ""));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                LogUtils.log("pay createOrder fail code " + errorCode + " msg " + message);
                callback.onPayResult(errorCode, message);
                LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.api(errorCode + "", message, "", ""));
            }
        });
    }

    /**
     * Returns true when the request must stop. Initialisation is checked first and gives -204. The
     * fields are then checked in a fixed order and only the first failure is reported with code
     * 103, while an amount of 0 or below, such as 0 or -1, is rejected.
     */
    private boolean validatePayParams(String cpUserId, String orderId, String subject, long totalAmount
            , String notifyURL, String payKey, boolean checkPayKey, LGPayCallback callback) {
        String errorMessage = null;
        if (!VGameCore.isSdkInitSuccess()) {
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.behavior("1003001"));
            callback.onPayResult(-204, "SDK还未初始化完成");
            return true;
        }
        if (TextUtils.isEmpty(cpUserId)) {
            errorMessage = "cp_user_id 不能为空";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003002"));
        } else if (TextUtils.isEmpty(orderId)) {
            errorMessage = "order_no 不能为空";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003003"));
        } else if (TextUtils.isEmpty(subject)) {
            errorMessage = "subject 不能为空";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003004"));
        } else if (TextUtils.isEmpty(notifyURL)) {
            errorMessage = "notify_url 不能为空";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003005"));
        } else if (checkPayKey && TextUtils.isEmpty(payKey)) {
            errorMessage = "pay_key 不能为空";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003006"));
        } else if (totalAmount <= 0) {
            errorMessage = "支付金额必须大于 0";
            LGBehaviourCheck.behaviour().error(BCError.NoAccountPay.param("2003007"));
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            callback.onPayResult(103, String.format("支付请求参数检查 %s，请稍后重试。", errorMessage));
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the JSON can't be parsed or has no total_amount key.
     */
    private long parseTotalAmount(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            return jo.optLong("total_amount", 0);
        } catch (Throwable e) {
            return 0;
        }
    }
}
