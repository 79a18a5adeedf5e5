// Stand-in for the maker's web servers: one small HTTP server (JDK com.sun.net.httpserver) on a loopback port.
// start() runs it once and sets ServerSetting.PROPERTY so the app's requests come here. It serves
//  - POST /api/v3/verify_codes: checks the request signature (access_key + header "Signature"), decrypts the
//    receiver and issues a six-digit code for it; with a code, checks it against the one issued;
//  - POST /integralshop/...: the points shop; reads the phead JSON and the paging the form carries and
//    answers for that client, with the coin price of each commodity id the form's "ids" asks for.
package com.jalvanex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortetix.api.ApiConfig;
import com.tortetix.crypto.util.StringCipher;
import com.tortetix.http.security.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class LocalServer {
    private static HttpServer sServer;
    private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
    /** Coin prices of the points-shop commodities: the VIP plans 9 (monthly), 10 (season), 11 (yearly). */
    private static final Map<String, Integer> COIN_PRICES = new HashMap<String, Integer>();

    static {
        COIN_PRICES.put("9", 3000);
        COIN_PRICES.put("10", 8000);
        COIN_PRICES.put("11", 25000);
    }

    private LocalServer() {
    }

    /** Starts the server once per class loader and points the app at it; returns its base address. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/api/v3/verify_codes", ex -> handle(ex, LocalServer::verifyCode));
            sServer.createContext("/integralshop/", ex -> handle(ex, LocalServer::integralShop));
            sServer.start();
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(ServerSetting.PROPERTY, base);
        return base;
    }

    private interface Handler {
        Object[] answer(HttpExchange ex, String body) throws Exception;
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        Object[] answer;
        try {
            answer = handler.answer(ex, read(ex.getRequestBody()));
        } catch (Exception e) {
            answer = error(400, "bad_request", String.valueOf(e.getMessage()));
        }
        byte[] out = answer[1].toString().getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders((Integer) answer[0], out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Object[] verifyCode(HttpExchange ex, String body) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = form(query);
        if (!ApiConfig.getAccessKey().equals(params.get("access_key"))) {
            return error(401, "unknown_access_key", "access key not known");
        }
        String expected = Signature.sign(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ApiConfig.getSecretKey(), query, body);
        if (!expected.equals(ex.getRequestHeaders().getFirst("Signature"))) {
            return error(401, "invalid_signature", "signature does not match");
        }
        JSONObject content = new JSONObject(body);
        String receiver = StringCipher.decrypt(content.getString("receiver"), ApiConfig.getCipherKey());
        if (!content.has("code")) {
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            sCodes.put(receiver, code);
            return new Object[]{201, new JSONObject().put("verify_code", code)};
        }
        String code = StringCipher.decrypt(content.getString("code"), ApiConfig.getCipherKey());
        if (!code.equals(sCodes.get(receiver))) {
            return error(422, "wrong_code", "the code does not match the one sent to " + receiver);
        }
        sCodes.remove(receiver);
        return new Object[]{200, new JSONObject().put("verify_code", code)};
    }

    private static Object[] integralShop(HttpExchange ex, String body) throws Exception {
        Map<String, String> params = form(body);
        JSONObject head = new JSONObject(params.get("phead"));
        JSONObject data = params.containsKey("data") ? new JSONObject(params.get("data")) : new JSONObject();
        JSONObject answer = new JSONObject()
                .put("result", new JSONObject().put("status", 1))
                .put("path", ex.getRequestURI().getPath())
                .put("goid", head.optString("goid"))
                .put("cid", head.optString("cid"))
                .put("country", head.optString("country"))
                .put("pageIndex", data.optInt("pageIndex"))
                .put("pageSize", data.optInt("pageSize"));
        if (data.has("ids")) {
            JSONObject prices = new JSONObject();
            for (String id : data.getString("ids").split(",")) {
                if (COIN_PRICES.containsKey(id)) prices.put(id, COIN_PRICES.get(id));
            }
            answer.put("prices", prices);
        }
        return new Object[]{200, answer};
    }

    private static Object[] error(int status, String error, String message) {
        try {
            return new Object[]{status, new JSONObject().put("status", status).put("error", error).put("message", message)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
