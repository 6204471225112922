package stubs.lasipay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The shop of the LasiPay backend stand-in ({@link LasipayServer} routes the calls here): the catalogue of its data
 * file (categories with two sub-category levels; products with their variants, each with its options, price, stock,
 * shipping charge and images; filters; brands) and each user's cart. Answers the menu, a category's products (search
 * text and filters applied), trending (most sold), new arrivals (latest added), a product variant (by its id, or the
 * one holding the chosen options), add to cart (within the stock), the cart with its totals, a category's filters and
 * brands, and each user's addresses and orders (kept in the data file).
 */
class LasipayShop {

    static final int PAGE = 10;
    final LasipayServer server;
    // per user: productDetailID -> quantity, in the order added
    final Map<String, Map<Integer, Integer>> carts = new HashMap<>();

    LasipayShop(LasipayServer server) {
        this.server = server;
    }

    List<JsonObject> all(String key) {
        List<JsonObject> items = new ArrayList<>();
        server.data.getAsJsonArray(key).forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    JsonObject menu(JsonObject user, JsonObject request) {
        JsonArray menu = new JsonArray();
        for (JsonObject category : all("categories")) {
            category = category.deepCopy();
            category.addProperty("isActive", true);
            category.addProperty("isNextLevelExists", category.getAsJsonArray("menuLevel1").size() > 0);
            for (JsonElement e : category.getAsJsonArray("menuLevel1")) {
                JsonObject sub = e.getAsJsonObject();
                sub.add("categoryID", category.get("categoryID"));
                sub.addProperty("filePath", server.baseUrl + "Image/SubCategory/" + sub.get("subCategoryID").getAsInt() + ".png");
                for (JsonElement level2 : sub.getAsJsonArray("menuLevel2")) {
                    for (String key : List.of("categoryID", "categoryName")) {
                        level2.getAsJsonObject().add(key, category.get(key));
                    }
                    for (String key : List.of("subCategoryID", "subCategoryName")) {
                        level2.getAsJsonObject().add(key, sub.get(key));
                    }
                    level2.getAsJsonObject().addProperty("isActive", true);
                }
            }
            menu.add(category);
        }
        return LasipayServer.list("getShoppingMenu", menu);
    }

    // the products of the category (an id 0 = any) whose name holds the search text, each as its first variant that has the filters
    JsonObject productList(JsonObject user, JsonObject request) {
        String search = request.has("searchText") ? request.get("searchText").getAsString().toLowerCase(Locale.ENGLISH) : "";
        List<String> filters = strings(request);
        JsonArray products = new JsonArray();
        for (JsonObject product : all("products")) {
            if (same(product, request, "categoryID") && same(product, request, "subCategoryID1") && same(product, request, "subCategoryID2")
                    && product.get("productName").getAsString().toLowerCase(Locale.ENGLISH).contains(search)) {
                for (JsonElement detail : product.getAsJsonArray("details")) {
                    if (has(product, detail.getAsJsonObject(), filters)) {
                        products.add(item(product, detail.getAsJsonObject()));
                        break;
                    }
                }
            }
        }
        return LasipayServer.list("products", products);
    }

    JsonObject trending(JsonObject user, JsonObject request) {
        return top(p -> p.get("sold").getAsDouble());
    }

    JsonObject newArrivals(JsonObject user, JsonObject request) {
        return top(p -> LocalDate.parse(p.get("addedOn").getAsString()).toEpochDay());
    }

    // the PAGE products ranked highest (ranks of 0 left out), each as its first variant
    JsonObject top(ToDoubleFunction<JsonObject> rank) {
        JsonArray products = new JsonArray();
        all("products").stream().filter(p -> rank.applyAsDouble(p) != 0)
                .sorted(Comparator.comparingDouble(rank).reversed().thenComparing(p -> p.get("addedOn").getAsString(), Comparator.reverseOrder()))
                .limit(PAGE).forEach(p -> products.add(item(p, p.getAsJsonArray("details").get(0).getAsJsonObject())));
        return LasipayServer.list("products", products);
    }

    // the variant asked for; with filters ["filterID_optionID" tapped, the other selected ones] the variant holding the tapped option and most of the others
    JsonObject description(JsonObject user, JsonObject request) {
        JsonObject product = null;
        for (JsonObject p : all("products")) {
            product = p.get("productID").getAsInt() == request.get("productID").getAsInt() ? p : product;
        }
        List<String> filters = strings(request);
        JsonObject detail = null;
        int best = 0;
        for (JsonElement e : product == null ? new JsonArray() : product.getAsJsonArray("details")) {
            List<Integer> options = options(e.getAsJsonObject());
            int score = filters.isEmpty() ? (e.getAsJsonObject().get("productDetailID").getAsInt() == request.get("productDetailID").getAsInt() ? 1 : 0)
                    : options.contains(option(filters.get(0))) ? (int) filters.stream().filter(f -> options.contains(option(f))).count() : 0;
            if (score > best) {
                best = score;
                detail = e.getAsJsonObject();
            }
        }
        if (detail == null) {
            return LasipayServer.status(-1, product == null ? "Product not found" : "This variant is not available");
        }
        JsonObject answer = item(product, detail);
        answer.addProperty("statuscode", 1);
        answer.addProperty("msg", "Success");
        JsonArray files = new JsonArray();
        detail.getAsJsonArray("files").forEach(f -> files.add(server.baseUrl + "Image/Products/" + answer.get("productID") + "/" + f.getAsString()));
        answer.add("files", files);
        answer.add("discription", product.get("description"));
        JsonObject found = product;
        answer.add("filterDetail", groups(id -> found.getAsJsonArray("details").asList().stream().anyMatch(d -> options(d.getAsJsonObject()).contains(id)),
                options(detail)::contains));
        return answer;
    }

    JsonObject addToCart(JsonObject user, JsonObject request) {
        JsonObject[] variant = variant(request.get("productDetailID").getAsInt());
        if (variant == null || variant[0].get("productID").getAsInt() != request.get("productID").getAsInt()) {
            return LasipayServer.status(-1, "Product not found");
        }
        Map<Integer, Integer> cart = carts.computeIfAbsent(user.get("userID").getAsString(), k -> new LinkedHashMap<>());
        int id = request.get("productDetailID").getAsInt(), stock = variant[1].get("quantity").getAsInt();
        int quantity = cart.getOrDefault(id, 0) + request.get("quantity").getAsInt();
        if (quantity > stock) {
            return LasipayServer.status(-1, stock == 0 ? "Out of stock" : "Only " + stock + " left in stock");
        }
        cart.put(id, quantity);
        JsonObject answer = LasipayServer.status(1, "Added to cart");
        answer.addProperty("totalItem", cart.values().stream().mapToInt(Integer::intValue).sum());
        return answer;
    }

    JsonObject cartDetails(JsonObject user, JsonObject request) {
        return priced(carts.getOrDefault(user.get("userID").getAsString(), Map.of()));
    }

    // lines (productDetailID -> quantity) as the cart's answer: each line priced, the item count and the totals
    JsonObject priced(Map<Integer, Integer> quantities) {
        JsonArray lines = new JsonArray();
        int count = 0;
        double cost = 0, shipping = 0, saving = 0;
        for (Map.Entry<Integer, Integer> entry : quantities.entrySet()) {
            JsonObject[] variant = variant(entry.getKey());
            JsonObject line = item(variant[0], variant[1]);
            int quantity = entry.getValue();
            line.addProperty("quantity", quantity);
            lines.add(line);
            count += quantity;
            cost += quantity * line.get("sellingPrice").getAsDouble();
            shipping += quantity * line.get("shippingCharges").getAsDouble();
            saving += quantity * (line.get("mrp").getAsDouble() - line.get("sellingPrice").getAsDouble());
        }
        JsonObject answer = LasipayServer.list("cartDetail", lines);
        answer.addProperty("quantity", count);
        answer.addProperty("totalCost", cost);
        answer.addProperty("shippingCharge", shipping);
        answer.addProperty("totalDiscount", saving);
        return answer;
    }

    // the filters of the category's products (CID, SID, S2ID; "0" = any) with the options their variants have, and their brands
    JsonObject filters(JsonObject user, JsonObject request) {
        JsonObject category = new JsonObject();
        category.add("categoryID", request.get("CID"));
        category.add("subCategoryID1", request.get("SID"));
        category.add("subCategoryID2", request.get("S2ID"));
        Set<Integer> options = new HashSet<>(), brands = new HashSet<>();
        for (JsonObject product : all("products")) {
            if (same(product, category, "categoryID") && same(product, category, "subCategoryID1") && same(product, category, "subCategoryID2")) {
                brands.add(product.get("brandID").getAsInt());
                product.getAsJsonArray("details").forEach(d -> options.addAll(options(d.getAsJsonObject())));
            }
        }
        JsonObject answer = LasipayServer.list("filters", groups(options::contains, id -> false));
        JsonArray brandList = new JsonArray();
        all("brands").stream().filter(b -> brands.contains(b.get("brandId").getAsInt())).forEach(brandList::add);
        answer.add("brands", brandList);
        return answer;
    }

    // the filters with their options that are available, each option marked selected or not
    JsonArray groups(Predicate<Integer> available, Predicate<Integer> selected) {
        JsonArray groups = new JsonArray();
        for (JsonObject filter : all("filters")) {
            JsonArray filterOption = new JsonArray();
            for (JsonElement e : filter.getAsJsonArray("options")) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                if (available.test(id)) {
                    JsonObject option = e.getAsJsonObject().deepCopy();
                    option.add("filterID", filter.get("filterID"));
                    option.addProperty("filterOptionID", id);
                    option.addProperty("isActive", true);
                    option.addProperty("isSelected", selected.test(id));
                    filterOption.add(option);
                }
            }
            if (filterOption.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("filterID", filter.get("filterID"));
                group.add("filterName", filter.get("filterName"));
                group.add("filterOption", filterOption);
                groups.add(group);
            }
        }
        return groups;
    }

    // the user's addresses, each with its parts joined into one line
    JsonObject addresses(JsonObject user, JsonObject request) {
        JsonArray addresses = new JsonArray();
        for (JsonObject address : all("addresses")) {
            if (address.get("userID").equals(user.get("userID"))) {
                JsonObject copy = address.deepCopy();
                copy.addProperty("address", Stream.of("addressOnly", "landmark", "area", "city", "state").map(k -> copy.get(k).getAsString())
                        .filter(part -> !part.isEmpty()).collect(Collectors.joining(", ")) + " - " + copy.get("pinCode").getAsString());
                addresses.add(copy);
            }
        }
        return LasipayServer.list("addresses", addresses);
    }

    // the user's orders, latest first, their lines priced as the cart's
    JsonObject orders(JsonObject user, JsonObject request) {
        JsonArray orders = new JsonArray();
        all("orders").stream().filter(o -> o.get("userID").equals(user.get("userID")))
                .sorted(Comparator.comparing((JsonObject o) -> o.get("orderDate").getAsString()).reversed()).forEach(o -> {
                    Map<Integer, Integer> quantities = new LinkedHashMap<>();
                    o.getAsJsonArray("lines").forEach(l -> quantities.put(l.getAsJsonObject().get("productDetailID").getAsInt(), l.getAsJsonObject().get("quantity").getAsInt()));
                    JsonObject order = priced(quantities);
                    for (String key : List.of("orderID", "orderDate", "status")) {
                        order.add(key, o.get(key));
                    }
                    order.add("orderDetail", order.remove("cartDetail"));
                    orders.add(order);
                });
        return LasipayServer.list("orders", orders);
    }

    // a variant as the app's Product / CartDetail: the product's fields, the variant's price and stock, its discount, first image
    static JsonObject item(JsonObject product, JsonObject detail) {
        JsonObject item = new JsonObject();
        for (String key : List.of("productID", "productName", "categoryID", "subCategoryID1", "subCategoryID2", "brandID", "discountType")) {
            item.add(key, product.get(key));
        }
        for (String key : List.of("productDetailID", "mrp", "sellingPrice", "quantity", "shippingCharges")) {
            item.add(key, detail.get(key));
        }
        double mrp = detail.get("mrp").getAsDouble(), off = mrp - detail.get("sellingPrice").getAsDouble();
        item.addProperty("discount", product.get("discountType").getAsBoolean() ? Math.round(off * 100 / mrp) : off);
        item.add("imgUrl", detail.getAsJsonArray("files").get(0));
        return item;
    }

    JsonObject[] variant(int productDetailID) {
        for (JsonObject product : all("products")) {
            for (JsonElement detail : product.getAsJsonArray("details")) {
                if (detail.getAsJsonObject().get("productDetailID").getAsInt() == productDetailID) {
                    return new JsonObject[]{product, detail.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    // filters "filterID_optionID" / "Brand_brandID": the variant has one of the chosen options of every filter, the product one of the brands
    static boolean has(JsonObject product, JsonObject detail, List<String> filters) {
        Map<String, Boolean> groups = new HashMap<>();
        for (String filter : filters) {
            String group = filter.substring(0, filter.indexOf('_'));
            groups.merge(group, group.equals("Brand") ? product.get("brandID").getAsInt() == option(filter) : options(detail).contains(option(filter)), Boolean::logicalOr);
        }
        return !groups.containsValue(false);
    }

    static int option(String filter) {
        return Integer.parseInt(filter.substring(filter.indexOf('_') + 1));
    }

    static List<Integer> options(JsonObject detail) {
        List<Integer> options = new ArrayList<>();
        detail.getAsJsonArray("options").forEach(o -> options.add(o.getAsInt()));
        return options;
    }

    static List<String> strings(JsonObject request) {
        List<String> filters = new ArrayList<>();
        if (request.has("filters") && request.get("filters").isJsonArray()) {
            request.getAsJsonArray("filters").forEach(f -> filters.add(f.getAsString()));
        }
        return filters;
    }

    // a request id 0 (or none) matches any
    static boolean same(JsonObject product, JsonObject request, String key) {
        return !request.has(key) || request.get(key).getAsInt() == 0 || product.get(key).getAsInt() == request.get(key).getAsInt();
    }
}
