/*
 * Stand-in routes of the basket and the order: the basket's current item data, orders (plain,
 * through the promo-code proxy, card payments linked afterwards), the owner's order settings,
 * the clients' points and locations. Shops are those of data/shops.json, their items those of
 * data/items.json, promo codes in data/promo_codes.json; orders and locations are kept in memory.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BasketApi {

    private BasketApi() {
    }

    static void register(StubServer server) {
        server.route("/user/api/basket", BasketApi::basket);

        final Map<Long, JsonObject> orders = new HashMap<>();
        server.route("/user/api/order", request -> {
            JsonObject order = JsonParser.parseString(request.param("order")).getAsJsonObject();
            Object problem = check(order);
            if (problem != null) {
                return problem;
            }
            synchronized (orders) {
                long id = 1001 + orders.size();
                order.addProperty("order_id", id);
                order.addProperty("sum", sum(order).toPlainString());
                orders.put(id, order);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("order_id", id);
                reply.put("success", "Заказ №" + id + " принят. Сумма: " + order.get("sum").getAsString() + " "
                        + params(shop(order)).get("currency").getAsString());
                return reply;
            }
        });
        server.route("/user/api/order_proxy", request -> {
            JsonObject order = JsonParser.parseString(request.param("order")).getAsJsonObject();
            Object problem = check(order);
            if (problem != null) {
                return problem;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            JsonObject promo = promo(order);
            String code = field(order, "promo_code");
            reply.put("comment", promo != null ? promo.get("comment").getAsString()
                    : code == null ? "Промокод не указан" : "Промокод " + code + " не найден");
            reply.put("sum", sum(order).toPlainString());
            return reply;
        });
        // A card payment's transaction is linked to the unpaid card order it paid.
        server.route("/user/api/order_update", request -> {
            JsonObject order;
            synchronized (orders) {
                order = request.param("order_id") == null ? null : orders.get(Long.valueOf(request.param("order_id")));
            }
            if (order == null || !order.get("sid").getAsString().equals(request.param("sid"))
                    || !order.get("card_payment").getAsBoolean()) {
                return error("Заказ не найден");
            }
            if (request.param("transaction_id") == null || request.param("transaction_id").isEmpty()) {
                return error("Нет платежа");
            }
            order.addProperty("transaction_id", request.param("transaction_id"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("order_id", order.get("order_id").getAsLong());
            reply.put("success", "Заказ №" + order.get("order_id").getAsLong() + " оплачен");
            return reply;
        });

        // The owner's settings; a POST (the owner's admin saving them) replaces the given ones.
        final JsonObject settings = load("agregate_info.json");
        server.route("/api/agregate_info", request -> {
            if ("POST".equals(request.method)) {
                JsonObject changed = JsonParser.parseString(request.body).getAsJsonObject();
                for (String key : changed.keySet()) {
                    settings.add(key, changed.get(key));
                }
            }
            JsonObject params = new JsonObject();
            params.add("settings", settings);
            return Collections.singletonMap("params", params);
        });

        // The client's points: the starting balance of data/client_settings.json less the points
        // that the stamp's orders spent through their points (apoints) field.
        server.route("/api/client_settings", request -> {
            String stamp = request.param("stamp");
            if (stamp == null || stamp.isEmpty()) {
                return Collections.singletonMap("message", "Нет штампа клиента");
            }
            int points = load("client_settings.json").get("loyalty_client_points_count").getAsInt();
            synchronized (orders) {
                for (JsonObject order : orders.values()) {
                    String spent = field(order, "apoints");
                    if (spent != null && stamp.equals(order.get("stamp").getAsString())) {
                        points -= Integer.parseInt(spent);
                    }
                }
            }
            return Collections.singletonMap("loyalty_client_points_count", points);
        });

        final Map<String, JsonObject> locations = new HashMap<>();
        server.route("/api/saveWebClientLocation", request -> {
            JsonObject location = "POST".equals(request.method) ? JsonParser.parseString(request.body).getAsJsonObject() : null;
            if (location == null || !location.has("stamp") || !location.has("lat") || !location.has("lng")) {
                return new StubServer.Reply(400, "application/json", "{\"error\":\"stamp, lat and lng are required\"}".getBytes("UTF-8"));
            }
            synchronized (locations) {
                locations.put(location.get("stamp").getAsString(), location);
            }
            return Collections.singletonMap("success", true);
        });
    }

    /** The current data of the items ids ("101,102") of shop sid; unknown ids are left out. */
    private static Object basket(StubServer.Request request) throws IOException {
        JsonArray found = new JsonArray();
        List<String> ids = Arrays.asList(String.valueOf(request.param("ids")).split(","));
        for (JsonObject item : items(request.param("sid"))) {
            if (ids.contains(item.get("id").getAsString())) {
                found.add(item);
            }
        }
        return Collections.singletonMap("items", found);
    }

    /** Why the order can't be taken, as an error reply, or null when it can. */
    private static Object check(JsonObject order) throws IOException {
        if (!order.has("stamp") || order.get("stamp").isJsonNull()) {
            return error("Нет штампа клиента");
        }
        JsonObject shop = shop(order);
        if (shop == null) {
            return error("Магазин не найден");
        }
        JsonArray items = order.getAsJsonArray("items");
        if (items == null || items.size() == 0) {
            return error("Корзина пуста");
        }
        for (JsonElement element : items) {
            JsonObject item = item(order, element.getAsJsonObject().get("id").getAsString());
            if (item == null || item.get("allow_order").getAsInt() == 0 || element.getAsJsonObject().get("count").getAsInt() < 1) {
                return error("Товар " + element.getAsJsonObject().get("id").getAsString() + " нельзя заказать");
            }
        }
        List<String> missing = new ArrayList<>();
        for (JsonElement template : shop.getAsJsonObject("info").getAsJsonArray("order_template")) {
            JsonObject t = template.getAsJsonObject();
            if (t.has("required") && t.get("required").getAsBoolean() && value(order, t.get("id").getAsInt()) == null) {
                missing.add(t.get("title").getAsString());
            }
        }
        if (!missing.isEmpty()) {
            return error("Не заполнено: " + String.join(", ", missing));
        }
        if (itemsSum(order).compareTo(BigDecimal.valueOf(params(shop).get("minimal_order").getAsInt())) < 0) {
            return error("Сумма заказа меньше минимальной");
        }
        return null;
    }

    /** The money items at their current (discount) price times their counts. */
    private static BigDecimal itemsSum(JsonObject order) throws IOException {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = item(order, element.getAsJsonObject().get("id").getAsString());
            if (item.get("is_loyalty_product").getAsInt() != 1) {
                String price = item.has("discount_price") && !item.get("discount_price").isJsonNull()
                        ? item.get("discount_price").getAsString() : item.get("price").getAsString();
                sum = sum.add(new BigDecimal(price).multiply(BigDecimal.valueOf(element.getAsJsonObject().get("count").getAsInt())));
            }
        }
        return sum;
    }

    /**
     * The items' sum plus the prices of the chosen options as the shop's templates give them,
     * less the promo code's discount.
     */
    private static BigDecimal sum(JsonObject order) throws IOException {
        BigDecimal sum = itemsSum(order);
        for (JsonElement template : shop(order).getAsJsonObject("info").getAsJsonArray("order_template")) {
            JsonObject t = template.getAsJsonObject();
            String chosen = value(order, t.get("id").getAsInt());
            if ("price".equals(t.get("type").getAsString()) && chosen != null) {
                for (JsonElement option : t.getAsJsonArray("params")) {
                    JsonObject o = option.getAsJsonObject();
                    if (chosen.equals(o.get("name").getAsString()) && !o.get("value").getAsString().isEmpty()) {
                        sum = sum.add(new BigDecimal(o.get("value").getAsString()));
                    }
                }
            }
        }
        JsonObject promo = promo(order);
        if (promo != null) {
            sum = sum.multiply(BigDecimal.valueOf(100 - promo.get("percent").getAsInt())).divide(BigDecimal.valueOf(100));
        }
        return sum.signum() == 0 ? BigDecimal.ZERO : sum.stripTrailingZeros();
    }

    private static JsonObject promo(JsonObject order) throws IOException {
        String code = field(order, "promo_code");
        JsonObject codes = load("promo_codes.json");
        return code != null && codes.has(code) ? codes.getAsJsonObject(code) : null;
    }

    /** The value given for the shop's template of that type, or null. */
    private static String field(JsonObject order, String type) throws IOException {
        for (JsonElement template : shop(order).getAsJsonObject("info").getAsJsonArray("order_template")) {
            if (type.equals(template.getAsJsonObject().get("type").getAsString())) {
                return value(order, template.getAsJsonObject().get("id").getAsInt());
            }
        }
        return null;
    }

    private static String value(JsonObject order, int id) {
        for (JsonElement field : order.getAsJsonArray("fields")) {
            if (field.getAsJsonObject().get("id").getAsInt() == id) {
                String value = field.getAsJsonObject().get("value").getAsString();
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static JsonObject shop(JsonObject order) throws IOException {
        return ShopApi.find(order.get("sid").getAsString(), null);
    }

    private static JsonObject params(JsonObject shop) {
        return shop.getAsJsonObject("info").getAsJsonObject("params");
    }

    private static JsonObject item(JsonObject order, String id) throws IOException {
        for (JsonObject item : items(order.get("sid").getAsString())) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The items of shop sid in data/items.json. */
    private static List<JsonObject> items(String sid) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        JsonObject shop = StubServer.data("items.json").getAsJsonObject().getAsJsonObject(String.valueOf(sid));
        if (shop != null) {
            for (JsonElement item : shop.getAsJsonArray("items")) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private static Object error(String message) {
        return Collections.singletonMap("error", message);
    }

    private static JsonObject load(String name) {
        try {
            return StubServer.data(name).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
