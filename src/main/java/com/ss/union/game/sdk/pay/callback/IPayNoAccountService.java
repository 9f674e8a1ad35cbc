/*
 * Pays without a user account, either from separate order fields or from a prepared order string,
 * and reports through LGPayCallback. generateSignNoAccount builds the signed text from the same
 * fields and a pay key.
 */
package com.ss.union.game.sdk.pay.callback;

public interface IPayNoAccountService {
    void tryPayNoAccount(String cpUserId, String orderId, String subject, long totalAmount, String notifyURL,
            String goodsId, String goodsDesc, long priceInFen, int count, String goodsExtra, LGPayCallback callback);

    void tryPayNoAccount(String json, LGPayCallback callback);

    String generateSignNoAccount(String cpUserId, String orderNo, String subject, String totalAmount, String notifyUrl,
            String goodsId, String goodsDesc, long priceInFen, int count, String goodsExtra, String payKey);
}
