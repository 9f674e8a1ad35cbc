/*
 * Builds a signed order as JSON. Each field, with null taken as empty, goes into the object and
 * into a key=value& string in the fixed key order. The pay key is appended as key=..., and the
 * text is hashed with the digest named by signType and stored under sign. Any failure, such as an
 * unknown digest name, returns an empty string.
 */
package com.ss.union.game.sdk.pay.sign;

import org.json.JSONObject;

import java.security.MessageDigest;

public class PaySignGenerator {
    public static String generate(String cpUserId, String orderNo, String subject, String totalAmount, String notifyUrl,
            String goodsId, String goodsDesc, long priceInFen, int count, String goodsExtra, String signType, String payKey) {
        // sorted by key, the order the sign is made in
        String[] fields = {"count", "" + count, "cp_user_id", cpUserId, "goods_desc", goodsDesc, "goods_extra", goodsExtra,
                "goods_id", goodsId, "notify_url", notifyUrl, "order_no", orderNo, "price_in_fen", "" + priceInFen,
                "sign_type", signType, "subject", subject, "total_amount", totalAmount};
        try {
            JSONObject order = new JSONObject();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                String value = fields[i + 1] == null ? "" : fields[i + 1];
                order.put(fields[i], value);
                text.append(fields[i]).append('=').append(value).append('&');
            }
            text.append("key=").append(payKey);
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance(signType).digest(text.toString().getBytes("UTF-8"))) {
                // %02x writes each signed byte as two lowercase hex digits; for example, byte -1
                // becomes ff.
                sign.append(String.format("%02x", b));
            }
            return order.put("sign", sign.toString()).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
