package stubs.emoney;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the e-money SDK backend behind com.seldeto.emoneylib.Network.EP (the real server can't be had). A JDK
 * HttpServer on 127.0.0.1 answering POST SDK/InitiateMiniBank and SDK/UpdateMiniBankStatus with JSON
 * {"statuscode", "msg", "data"}. Its data file (stubs/data/emoney/emoney.json) holds the users (PIN, outlet,
 * partner). Initiating checks the user and the amount and records a pending mini-bank transaction (status 1) under
 * a new tid; the update sets the card result (status 2 success / 3 failed, card, bank, the bank's RRN as live id)
 * on the outlet's pending transaction. Other paths: 404.
 */
public class EmoneyServer {

    public final JsonObject data;
    /** The mini-bank transactions, by tid. */
    public final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private int lastTid = 100000;
    private HttpServer server;

    public EmoneyServer() {
        try (Reader in = new InputStreamReader(EmoneyServer.class.getResourceAsStream("/emoney/emoney.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JsonObject answer = null;
            if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/SDK/InitiateMiniBank") || path.equals("/SDK/UpdateMiniBankStatus"))) {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                answer = path.endsWith("InitiateMiniBank") ? initiate(request) : update(request);
            }
            byte[] body = (answer == null ? status(-1, "No such service") : answer).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized JsonObject initiate(JsonObject request) {
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (same(u, request, "userID") && same(u, request, "pin") && same(u, request, "outletID") && same(u, request, "partnerID")) {
                user = u;
            }
        }
        if (user == null) {
            return status(-1, "Invalid user or PIN");
        }
        double amount;
        try {
            amount = Double.parseDouble(request.get("amount").getAsString());
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return status(-1, "Invalid amount");
        }
        JsonObject txn = new JsonObject();
        String tid = String.valueOf(++lastTid);
        txn.addProperty("tid", tid);
        txn.addProperty("transactionID", "MB" + tid);
        txn.addProperty("transactionTime", new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
        txn.addProperty("userID", user.get("userID").getAsInt());
        txn.addProperty("outletID", user.get("outletID").getAsInt());
        txn.addProperty("serviceType", request.get("serviceType").getAsString());
        txn.addProperty("sdkType", request.get("sdkType").getAsString());
        txn.addProperty("amount", amount);
        txn.addProperty("status", 1);
        transactions.put(tid, txn);
        return withData(status(1, "Transaction initiated"), txn);
    }

    synchronized JsonObject update(JsonObject request) {
        JsonObject txn = transactions.get(request.has("tid") ? request.get("tid").getAsString() : "");
        if (txn == null || !same(txn, request, "outletID")) {
            return status(-1, "Transaction not found");
        }
        int status = request.has("status") ? request.get("status").getAsInt() : 0;
        if (txn.get("status").getAsInt() != 1) {
            return status(-1, "Transaction already updated");
        }
        if (status != 2 && status != 3) {
            return status(-1, "Invalid status");
        }
        txn.addProperty("status", status);
        for (String key : new String[]{"cardNum", "bankName", "remark"}) {
            txn.addProperty(key, request.has(key) ? request.get(key).getAsString() : "");
        }
        txn.addProperty("liveID", request.has("vendorID") ? request.get("vendorID").getAsString() : "");
        return withData(status(1, status == 2 ? "Transaction successful" : "Transaction failed"), txn);
    }

    static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && !b.get(key).isJsonNull() && a.get(key).getAsString().equals(b.get(key).getAsString());
    }

    static JsonObject status(int statuscode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", statuscode);
        answer.addProperty("msg", msg);
        return answer;
    }

    static JsonObject withData(JsonObject answer, JsonObject txn) {
        answer.add("data", txn.deepCopy());
        return answer;
    }
}
