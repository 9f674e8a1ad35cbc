/*
 * Shows a dialog with the order and the user, then either asks the pay server to pay the trade or
 * reports cancellation. Pressing pay posts trade_no and pay_token to /order/pay through
 * OrderCreator.post, with the fragment as the Handler callback on the main thread. handleMessage
 * then passes the server's code and message on to the LGPayCallback. Pressing cancel reports
 * CANCEL at once, with no request.
 */
package com.ss.union.game.sdk.pay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.order.OrderCreator;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONObject;

import java.util.Map;

public class NoAccountPayFragment extends DialogFragment implements DialogInterface.OnClickListener, Handler.Callback {
    public static final int CANCEL = -2;
    private String tradeNo, orderId, payToken, cpUserId;
    private LGPayCallback callback;

    public static void show(String tradeNo, String orderId, String payToken, String cpUserId, LGPayCallback callback) {
        NoAccountPayFragment fragment = new NoAccountPayFragment();
        fragment.tradeNo = tradeNo;
        fragment.orderId = orderId;
        fragment.payToken = payToken;
        fragment.cpUserId = cpUserId;
        fragment.callback = callback;
        // Back presses and outside touches cannot dismiss the dialog, so it ends only through one
        // of its two buttons.
        fragment.setCancelable(false);
        // VGameCore.init must have run first, because the fragment manager comes from the Activity
        // that init stored.
        fragment.show(VGameCore.getActivity().getFragmentManager(), "no_account_pay");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage("订单 " + orderId + "\n用户 " + cpUserId)
                .setPositiveButton("支付", this).setNegativeButton("取消", this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            OrderCreator.post("/order/pay", Map.of("trade_no", tradeNo, "pay_token", payToken), this);
        } else {
            callback.onPayResult(CANCEL, "支付已取消");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        JSONObject answer = (JSONObject) msg.obj;
        // A reply without a code is reported as NETWORK_ERROR (-1).
        callback.onPayResult(answer.optInt("code", OrderCreator.NETWORK_ERROR), answer.optString("message"));
        return true;
    }
}
