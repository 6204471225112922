package stubs.microatm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.reader.ReaderCrypto;

/**
 * Stand-in for the micro-ATM server behind com.fingpay.microatmsdk (garteto.ApiClient); the real one can't be had.
 * A JDK HttpServer on 127.0.0.1 under /microatm/: POST login, transaction, keys (bodies encrypted as SessionCrypto
 * does: AES/GCM under the key in "eskey", which is RSA-encrypted under this server's public key; "hash" = Base64
 * SHA-256 of the clear body, else 400) and GET history. Answers {"status", "message", "data"}. Its data file
 * (stubs/data/microatm/microatm.json) holds the merchants, the card accounts (PIN, balance, bank), the card
 * readers' keys and its RSA private key. Sign-in checks the password and issues a token and a JSESSIONID; the
 * other calls need both, unexpired. Transactions are computed from the accounts (PIN block checked under the
 * reader's key) and recorded with an RRN; key loading issues the reader new keys and keeps them.
 */
public class MicroAtmServer {

    static final String TIME = "dd/MM/yyyy HH:mm:ss";

    /** The data file as loaded, with the state the calls change (balances, reader keys). */
    public final JsonObject data;
    /** Session lifetime in seconds (data file; tests may shorten it). */
    public int sessionSeconds;
    private final PrivateKey privateKey;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int stan;
    private HttpServer server;

    static final class Session {
        JsonObject merchant;
        String token;
        long expires;
    }

    public MicroAtmServer() {
        try (Reader in = new InputStreamReader(MicroAtmServer.class.getResourceAsStream("/microatm/microatm.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(data.get("privateKey").getAsString())));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        sessionSeconds = data.get("sessionSeconds").getAsInt();
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the base URL, e.g. http://127.0.0.1:40123/microatm/ */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/microatm/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/microatm/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/microatm/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject answer = null;
        int code = 200;
        try {
            JsonObject request = post ? decrypt(exchange) : null;
            Session session = session(exchange.getRequestHeaders());
            if (post && path.equals("login")) {
                answer = login(exchange, request);
            } else if (!(post ? path.equals("transaction") || path.equals("keys") : path.equals("history"))) {
                code = 404;
            } else if (session == null) {
                answer = status(false, "Session expired, please sign in again");
            } else if (path.equals("transaction")) {
                answer = transaction(session, request);
            } else if (path.equals("keys")) {
                answer = keys(request);
            } else {
                answer = history(session);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            code = 400;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The clear request: session key from "eskey", body decrypted with it, checked against "hash". */
    private JsonObject decrypt(HttpExchange exchange) throws GeneralSecurityException, IOException {
        Headers headers = exchange.getRequestHeaders();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(headers.getFirst("eskey")));
        byte[] sealed = Base64.getDecoder().decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        byte[] body = aes.doFinal(sealed, 12, sealed.length - 12);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body));
        if (!hash.equals(headers.getFirst("hash"))) {
            throw new GeneralSecurityException("hash does not match the body");
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Session session(Headers headers) {
        Session session = sessions.get(headers.getFirst("JSESSIONID"));
        boolean live = session != null && session.token.equals(headers.getFirst("token"))
                && System.currentTimeMillis() < session.expires;
        return live ? session : null;
    }

    private JsonObject login(HttpExchange exchange, JsonObject request) {
        JsonObject merchant = find("merchants", "merchantUserId", text(request, "merchantUserId"));
        if (merchant == null || !text(merchant, "merchantPassword").equals(text(request, "merchantPassword"))
                || !text(merchant, "superMerchantId").equals(exchange.getRequestHeaders().getFirst("superMerchantId"))) {
            return status(false, "Invalid merchant id or password");
        }
        Session session = new Session();
        session.merchant = merchant;
        session.token = ReaderCrypto.hex(randomBytes(16));
        session.expires = System.currentTimeMillis() + sessionSeconds * 1000L;
        String id = ReaderCrypto.hex(randomBytes(16));
        sessions.put(id, session);
        exchange.getResponseHeaders().set("token", session.token);
        exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + id + "; Path=/microatm; HttpOnly");
        JsonObject master = new JsonObject();
        for (String field : new String[] {"merchantUserId", "merchantName", "mobileNumber"}) {
            master.add(field, merchant.get(field));
        }
        return ok("Signed in", master);
    }

    private JsonObject transaction(Session session, JsonObject request) {
        int type = request.get("type").getAsInt();
        String name = type == 2 ? "Cash Withdrawal" : type == 3 ? "Cash Deposit" : type == 4 ? "Balance Enquiry"
                : type == 7 ? "Mini Statement" : null;
        JsonObject account = find("accounts", "pan", text(request, "pan"));
        if (name == null || account == null) {
            return status(false, name == null ? "Transaction type not supported" : "Card not supported");
        }
        boolean moves = type == 2 || type == 3;
        BigDecimal amount = moves ? request.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
        BigDecimal balance = account.get("balance").getAsBigDecimal();
        String pan = text(account, "pan");
        String refusal = !pinOk(request, account) ? "Incorrect PIN"
                : moves && amount.signum() <= 0 ? "Invalid amount"
                : type == 2 && balance.compareTo(amount) < 0 ? "Insufficient funds" : null;
        if (refusal == null && moves) {
            balance = type == 2 ? balance.subtract(amount) : balance.add(amount);
            account.addProperty("balance", balance);
        }
        JsonObject record = new JsonObject();
        record.addProperty("txnId", text(request, "txnId"));
        record.addProperty("rrn", new SimpleDateFormat("yyDDDHH").format(new Date()).substring(1) + String.format("%06d", ++stan));
        record.addProperty("transactionType", name);
        record.addProperty("amount", amount);
        record.addProperty("cardNumber", pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4));
        record.addProperty("bankName", text(account, "bankName"));
        record.addProperty("status", refusal == null);
        record.addProperty("message", refusal == null ? name + " successful" : refusal);
        record.addProperty("transactionTime", new SimpleDateFormat(TIME).format(new Date()));
        record.addProperty("merchantUserId", text(session.merchant, "merchantUserId"));
        record.addProperty("pan", pan);
        records.add(0, record);
        if (refusal != null) {
            return status(false, refusal);
        }
        JsonObject answer = new JsonObject();
        answer.add("rrn", record.get("rrn"));
        answer.add("message", record.get("message"));
        answer.addProperty("transactionAmount", amount);
        answer.addProperty("balanceAmount", balance);
        answer.add("cardNumber", record.get("cardNumber"));
        answer.add("bankName", record.get("bankName"));
        answer.add("transactionTime", record.get("transactionTime"));
        if (type == 7) {
            JsonArray statement = new JsonArray();
            for (JsonObject r : records) {
                if (pan.equals(text(r, "pan")) && r.get("status").getAsBoolean() && r.get("amount").getAsDouble() > 0
                        && statement.size() < 10) {
                    statement.add(view(r));
                }
            }
            answer.add("miniStatement", statement);
        }
        return ok(name + " successful", answer);
    }

    /** The PIN block: the account's PIN under the reader's key, DUKPT once issued (with the KSN), else PIN or main key. */
    private boolean pinOk(JsonObject request, JsonObject account) {
        JsonObject reader = find("terminals", "serial", text(request, "deviceSerial"));
        String block = text(request, "pinBlock");
        String ksn = text(request, "ksn");
        if (reader == null || block.isEmpty() || reader.has("ipek") == ksn.isEmpty()) {
            return false;
        }
        byte[] key = reader.has("ipek") ? ReaderCrypto.dukptPinKey(hex(reader, "ipek"), ReaderCrypto.hex(ksn))
                : hex(reader, reader.has("pinKey") ? "pinKey" : "mainKey");
        return block.equalsIgnoreCase(ReaderCrypto.hex(ReaderCrypto.tdes(key,
                ReaderCrypto.pinBlock(text(account, "pin"), text(account, "pan")), true)));
    }

    /** New keys for the reader: main key under its KEK, PIN key under the main key, a DUKPT key if it uses DUKPT. */
    private JsonObject keys(JsonObject request) {
        JsonObject reader = find("terminals", "serial", text(request, "deviceSerial"));
        if (reader == null) {
            return status(false, "Card reader not registered");
        }
        byte[] main = randomBytes(16);
        byte[] pin = randomBytes(16);
        JsonObject keys = new JsonObject();
        keys.addProperty("mainKey", ReaderCrypto.hex(ReaderCrypto.tdes(hex(reader, "kek"), main, true)));
        keys.addProperty("mainKeyKcv", ReaderCrypto.hex(ReaderCrypto.checkValue(main)));
        keys.addProperty("pinKey", ReaderCrypto.hex(ReaderCrypto.tdes(main, pin, true)));
        keys.addProperty("pinKeyKcv", ReaderCrypto.hex(ReaderCrypto.checkValue(pin)));
        reader.addProperty("mainKey", ReaderCrypto.hex(main));
        reader.addProperty("pinKey", ReaderCrypto.hex(pin));
        reader.remove("ipek");
        if (reader.get("dukpt").getAsBoolean()) {
            reader.addProperty("ipek", ReaderCrypto.hex(randomBytes(16)));
            keys.add("ipek", reader.get("ipek"));
            keys.add("ksn", reader.get("ksn"));
        }
        return ok("Keys issued", keys);
    }

    private JsonObject history(Session session) {
        JsonArray list = new JsonArray();
        for (JsonObject r : records) {
            if (text(r, "merchantUserId").equals(text(session.merchant, "merchantUserId"))) {
                list.add(view(r));
            }
        }
        return ok("Transactions", list);
    }

    /** A record as the merchant sees it (no full card number). */
    private static JsonObject view(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("pan");
        copy.remove("merchantUserId");
        return copy;
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (text(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static byte[] hex(JsonObject o, String field) {
        return ReaderCrypto.hex(text(o, field));
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static JsonObject status(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = status(true, message);
        o.add("data", data);
        return o;
    }
}
