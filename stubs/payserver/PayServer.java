// Stand-in for the pay server (order creation and payment, a billing service): in-process on 127.0.0.1, for tests.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayServer {
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final Map<String, String> orderNos = new HashMap<>();
    private final Map<String, String> payTokens = new HashMap<>();
    private volatile boolean paid;

    public PayServer() throws IOException {
        server.createContext("/order/create", exchange -> answer(exchange, true));
        server.createContext("/order/pay", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private void answer(HttpExchange exchange, boolean create) throws IOException {
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            answer = create ? create(new JSONObject(body.getString("order"))) : pay(body);
        } catch (JSONException e) {
            answer = result(1001, "unreadable order: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject create(JSONObject order) throws JSONException {
        String tradeNo = UUID.randomUUID().toString();
        if (orderNos.putIfAbsent(order.getString("order_no"), tradeNo) != null) {
            return result(1002, "order_no used");
        }
        String payToken = UUID.randomUUID().toString();
        payTokens.put(tradeNo, payToken);
        return result(0, "success").put("data", new JSONObject(Map.of("order_id", "order-" + orderNos.size(), "trade_no", tradeNo, "pay_token", payToken)));
    }

    private JSONObject pay(JSONObject body) {
        if (!body.optString("pay_token").equals(payTokens.get(body.optString("trade_no")))) {
            return result(1003, "bad trade_no or pay_token");
        }
        return paid ? result(0, "paid") : result(1004, "unpaid");
    }

    private JSONObject result(int code, String message) {
        return new JSONObject(Map.of("code", code, "message", message));
    }
}
