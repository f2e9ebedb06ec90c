// Stand-in for the payment gateway the pay SDK (com.garlevel) talks to: a server that can't be
// had. A small HTTP server on 127.0.0.1 answering the SDK's APIs from an orders data file
// (stubs/gateway/orders.json): the key exchange ("444444" with its own pub_key), the mobile-bank
// init and gateway APIs, the token and sign queries and the pay submit. Requests come sealed as
// the SDK seals them (PayCrypto packets under this server's public key). Every payment is unpaid
// unless a caller's own setPaid says otherwise; an order's "submit" may only choose "signed". A bank
// order's "gateway_query" and "metadata" go into the gateway_url and metadata the bank views read.
// Run: mvn -q compile exec:java -Dexec.mainClass=gateway.PayGateway -Dexec.classpathScope=compile
//      [-Dgateway.port=8750] [-Dgateway.orders=stubs/gateway/orders.json]
package gateway;

import com.garlevel.crypto.PayCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGateway {
    private final HttpServer server;
    private final JSONObject data;
    private final String pubKey;
    private final String privKey;
    private final Set<String> paid = new HashSet<String>();
    private final Map<String, JSONObject> lastRequests = new ConcurrentHashMap<String, JSONObject>();

    /** Binds 127.0.0.1:port (0: a free port) and serves the orders file. */
    public PayGateway(int port, String ordersFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(ordersFile)), StandardCharsets.UTF_8));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        pubKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        privKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The pay URL for a token of the orders file, as the SDK entries take it. */
    public String payUrl(String token) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1?token=" + token;
    }

    /** A test's own call: the order of this token is paid from now on. */
    public synchronized void setPaid(String token) {
        paid.add(token);
    }

    /** The last request an API received, opened. */
    public JSONObject lastRequest(String api) {
        return lastRequests.get(api);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        String reply;
        try {
            JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String packet = req.optString("busi_encryption_area");
            String plain = data.getString("ver_pub_key").equals(req.optString("ver_pub_key"))
                    ? PayCrypto.decryptPacket(packet, privKey) : null;
            if (plain == null) {
                reply = code("444444", "公钥已更新").put("pub_key", pubKey).put("ver_pub_key", data.getString("ver_pub_key")).toString();
            } else {
                JSONObject body = new JSONObject(plain);
                lastRequests.put(api, body);
                reply = answer(api, body, ex.getRequestHeaders().getFirst("Host")).toString();
            }
        } catch (JSONException e) {
            reply = "{\"ret_code\":\"9999\",\"ret_msg\":\"报文格式错误\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String api, JSONObject req, String host) throws JSONException {
        String token = req.optString("token");
        JSONObject order = data.getJSONObject("orders").optJSONObject(token);
        if (order == null) {
            return code("1001", "token无效或已过期");
        }
        String kind = order.getString("kind");
        if ("bankpayinit.htm".equals(api) && "bank".equals(kind)) {
            return orderReply(order, token, "oid_partner", "user_id", "no_order", "money_order", "bank_code");
        }
        if ("bankpaygateway.htm".equals(api) && "bank".equals(kind)) {
            if (!order.getString("no_order").equals(req.optString("no_order"))) {
                return code("1002", "订单信息不符");
            }
            JSONObject meta = new JSONObject(order.optString("metadata", "{}"))
                    .put("no_order", order.getString("no_order")).put("money_order", order.getString("money_order")).put("token", token);
            String query = order.has("gateway_query") ? "?" + order.getString("gateway_query") : "";
            JSONObject payload = new JSONObject().put("gateway_url", "http://" + host + "/bank/" + order.getString("bank_code") + query)
                    .put("metadata", meta);
            return code("0000", "交易成功").put("mobileFlag", order.getString("mobileFlag")).put("payload", payload);
        }
        if ("paytokenquery.htm".equals(api) && "pay".equals(kind) || "signtokenquery.htm".equals(api) && "sign".equals(kind)) {
            return orderReply(order, token, "oid_partner", "user_id", "no_order", "money_order", "flag_pay_product",
                    "join_mode", "mod_passwd", "no_agree", "card_no", "acct_name", "bind_mob", "id_type", "id_no", "cards");
        }
        if ("payprocess.htm".equals(api) && "pay".equals(kind)) {
            if (!order.getString("no_order").equals(req.optString("no_order"))) {
                return code("1002", "订单信息不符");
            }
            String state;
            synchronized (this) {
                state = paid.contains(token) ? "paid" : "signed".equals(order.optString("submit")) ? "signed" : "unpaid";
            }
            JSONObject reply = new JSONObject(data.getJSONObject("replies").getJSONObject(state).toString());
            if (order.has("cards")) {
                reply.put("cards", order.get("cards"));
            }
            return reply.put("oid_partner", order.getString("oid_partner")).put("no_order", order.getString("no_order"))
                    .put("money_order", order.getString("money_order"));
        }
        return code("1003", "接口不支持该订单");
    }

    private static JSONObject orderReply(JSONObject order, String token, String... fields) throws JSONException {
        JSONObject reply = code("0000", "交易成功").put("token", token);
        for (String field : fields) {
            if (order.has(field)) {
                reply.put(field, order.get(field));
            }
        }
        return reply;
    }

    private static JSONObject code(String retCode, String retMsg) throws JSONException {
        return new JSONObject().put("ret_code", retCode).put("ret_msg", retMsg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** System properties gateway.port (default 8750) and gateway.orders (the orders file). */
    public static void main(String[] args) throws Exception {
        PayGateway gateway = new PayGateway(Integer.getInteger("gateway.port", 8750),
                System.getProperty("gateway.orders", "stubs/gateway/orders.json"));
        System.out.println("pay gateway stand-in: " + gateway.payUrl("<token>"));
        Thread.currentThread().join();
    }
}
