/*
 * Immutable holder for the order id, trade number and pay token that the pay server returns on
 * order creation.
 */
package com.ss.union.game.sdk.pay.model;

public class CreateOrderResult {
    public final String orderId;
    public final String tradeNo;
    public final String payToken;

    public CreateOrderResult(String orderId, String tradeNo, String payToken) {
        this.orderId = orderId;
        this.tradeNo = tradeNo;
        this.payToken = payToken;
    }
}
