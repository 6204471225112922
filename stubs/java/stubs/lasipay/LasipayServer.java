package stubs.lasipay;

import com.google.gson.JsonArray;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

/**
 * Stand-in for the LasiPay backend, the REST API behind com.melvevia.lasipay.ApiHits.EndPointInterface (the real
 * server can't be had). A JDK HttpServer on 127.0.0.1 answering POST /App/&lt;Method&gt; with JSON, computed from
 * its data file (stubs/data/lasipay/lasipay.json: the current app id and version, users with their sessions,
 * membership types, the shop's catalogue) and the state the calls build up per user (memberships bought, their
 * coupons; the cart, kept by {@link LasipayShop}).
 * Image paths (GET) are not served: 404. Every request carries the user's session
 * (BasicRequest); an unknown one is answered with statuscode -1. Further endpoints register in {@link #routes}.
 */
public class LasipayServer {

    static final String DATE = "dd MMM yyyy HH:mm:ss";

    /** The data file as loaded; tests may change it before a call. */
    public final JsonObject data;
    /** Path ("App/GetMembershipType") → answer(user, request). */
    protected final Map<String, BiFunction<JsonObject, JsonObject, JsonObject>> routes = new HashMap<>();
    // per user: membership type id → date bought; the coupons issued
    final Map<String, Map<Integer, Long>> memberships = new HashMap<>();
    final Map<String, List<JsonObject>> coupons = new HashMap<>();
    int lastCouponId;
    /** Where this server is reached ("" until started); the image URLs it hands out begin with it. */
    String baseUrl = "";
    private HttpServer server;

    public LasipayServer() {
        try (Reader in = new InputStreamReader(LasipayServer.class.getResourceAsStream("/lasipay/lasipay.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        routes.put("App/GetMembershipType", this::getMembershipType);
        routes.put("App/PurchaseMemberShip", this::purchaseMemberShip);
        routes.put("App/GetAllCoupons", this::getAllCoupons);
        routes.put("App/RedeemCoupon", this::redeemCoupon);
        LasipayShop shop = new LasipayShop(this);
        routes.put("App/GetShoppingMenu", shop::menu);
        routes.put("App/GetProductList", shop::productList);
        routes.put("App/GetTrendingProducts", shop::trending);
        routes.put("App/GetNewArrivalProducts", shop::newArrivals);
        routes.put("App/GetProductDescription", shop::description);
        routes.put("App/AddToCart", shop::addToCart);
        routes.put("App/GetCartDetails", shop::cartDetails);
        routes.put("App/GetAllFiltersList", shop::filters);
        routes.put("App/GetAddressList", shop::addresses);
        routes.put("App/GetOrderList", shop::orders);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port); returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            JsonObject answer = status(-1, "No such service");
            int code = 404;
            if (routes.containsKey(path) && "POST".equals(exchange.getRequestMethod())) {
                code = 200;
                answer = answer(path, JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    /**
     * The answer to a request of the user whose session it carries (an unknown session: statuscode -1), telling
     * whether the request's app (appid) and its version are the current ones of the data file.
     */
    public synchronized JsonObject answer(String path, JsonObject request) {
        JsonObject user = user(request);
        JsonObject answer = user == null ? status(-1, "Session expired, please sign in again") : routes.get(path).apply(user, request);
        answer.addProperty("isVersionValid", same(data, request, "version"));
        answer.addProperty("isAppValid", same(data, request, "appid"));
        return answer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The user whose userID, sessionID and session the request carries, or null. */
    protected JsonObject user(JsonObject request) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (same(user, request, "userID") && same(user, request, "sessionID") && same(user, request, "session")) {
                return user;
            }
        }
        return null;
    }

    static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && !b.get(key).isJsonNull() && a.get(key).getAsString().equals(b.get(key).getAsString());
    }

    protected static JsonObject status(int statuscode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", statuscode);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** A successful answer holding a list. */
    protected static JsonObject list(String key, JsonArray items) {
        JsonObject answer = status(1, "Success");
        answer.add(key, items);
        return answer;
    }

    static String date(long millis) {
        return new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date(millis));
    }

    JsonObject memberType(int id) {
        for (JsonElement e : data.getAsJsonArray("memberTypes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Active = bought and within its validity days. */
    boolean active(String userID, JsonObject type) {
        Long bought = memberships.getOrDefault(userID, new HashMap<>()).get(type.get("id").getAsInt());
        return bought != null && System.currentTimeMillis() < bought + TimeUnit.DAYS.toMillis(type.get("couponValidityDays").getAsInt());
    }

    JsonObject getMembershipType(JsonObject user, JsonObject request) {
        JsonArray types = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("memberTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            boolean active = active(user.get("userID").getAsString(), type);
            type.addProperty("isIDActive", active);
            type.addProperty("isPurchase", !active);
            types.add(type);
        }
        return list("memberTypes", types);
    }

    // buys the membership: it becomes active and its coupons are issued, expiring with it
    JsonObject purchaseMemberShip(JsonObject user, JsonObject request) {
        String userID = user.get("userID").getAsString();
        JsonObject type = memberType(request.get("id").getAsInt());
        if (type == null || !type.get("isCouponAllowed").getAsBoolean()) {
            return status(-1, "Coupon not available to purchase");
        }
        if (active(userID, type)) {
            return status(-1, type.get("memberShipType").getAsString() + " membership is already active");
        }
        long now = System.currentTimeMillis();
        memberships.computeIfAbsent(userID, k -> new HashMap<>()).put(type.get("id").getAsInt(), now);
        String expiry = date(now + TimeUnit.DAYS.toMillis(type.get("couponValidityDays").getAsInt()));
        String prefix = type.get("memberShipType").getAsString().substring(0, 2).toUpperCase(Locale.ENGLISH);
        List<JsonObject> issued = coupons.computeIfAbsent(userID, k -> new ArrayList<>());
        for (int i = 0; i < type.get("couponCount").getAsInt(); i++) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("id", ++lastCouponId);
            coupon.addProperty("memberTypeID", type.get("id").getAsInt());
            coupon.addProperty("couponCode", String.format(Locale.ENGLISH, "%s%s%05d", prefix, userID, lastCouponId));
            coupon.addProperty("couponExpiry", expiry);
            coupon.addProperty("isRedeemed", false);
            coupon.addProperty("couponValue", type.get("couponValue").getAsDouble());
            issued.add(coupon);
        }
        return status(1, type.get("memberShipType").getAsString() + " membership purchased");
    }

    // the user's coupons of one membership type, redeemed ones included
    JsonObject getAllCoupons(JsonObject user, JsonObject request) {
        int typeID = request.get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject coupon : coupons.getOrDefault(user.get("userID").getAsString(), new ArrayList<>())) {
            if (coupon.get("memberTypeID").getAsInt() == typeID) {
                list.add(coupon);
            }
        }
        return list("couponDetail", list);
    }

    JsonObject redeemCoupon(JsonObject user, JsonObject request) {
        String code = request.has("stringID") ? request.get("stringID").getAsString() : "";
        for (JsonObject coupon : coupons.getOrDefault(user.get("userID").getAsString(), new ArrayList<>())) {
            if (coupon.get("id").getAsInt() == request.get("id").getAsInt() && coupon.get("couponCode").getAsString().equals(code)) {
                if (coupon.get("isRedeemed").getAsBoolean()) {
                    return status(-1, "Coupon already redeemed");
                }
                try {
                    if (new SimpleDateFormat(DATE, Locale.ENGLISH).parse(coupon.get("couponExpiry").getAsString()).getTime() < System.currentTimeMillis()) {
                        return status(-1, "Coupon expired");
                    }
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
                coupon.addProperty("isRedeemed", true);
                coupon.addProperty("redeemDate", date(System.currentTimeMillis()));
                return status(1, "Coupon " + code + " redeemed");
            }
        }
        return status(-1, "Coupon not found");
    }
}
