/*
 * Stand-in routes of delivery.example for a shop's catalogue items: /user/api/items, and the
 * item photos its data names. The items of each shop are in data/items.json under the shop's sid.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ItemsApi {

    private ItemsApi() {
    }

    static void register(StubServer server) {
        server.route("/user/api/items", ItemsApi::items);
        // Each photo named in the data is served from data/<its path>.
        try {
            for (Map.Entry<String, JsonElement> shop : StubServer.data("items.json").getAsJsonObject().entrySet()) {
                for (JsonElement item : shop.getValue().getAsJsonObject().getAsJsonArray("items")) {
                    for (JsonElement photo : item.getAsJsonObject().getAsJsonArray("photos")) {
                        for (String key : new String[] {"small_url", "thumbnail_url"}) {
                            final String path = java.net.URI.create(photo.getAsJsonObject().get(key).getAsString()).getPath();
                            server.route(path, request -> new StubServer.Reply(200, "image/png",
                                    Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data"), path))));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One page of the items of shop sid: all of them, or, with a term, those whose name holds it;
     * sorted by name or price (the discount price when there is one), asc or desc (unsorted
     * without sort), the shop's own items before the merged ones; from offset (0), at most limit
     * (10). total counts the shop's own items found, total_merge all items found.
     */
    static Object items(StubServer.Request request) throws IOException {
        JsonObject shop = StubServer.data("items.json").getAsJsonObject().getAsJsonObject(String.valueOf(request.param("sid")));
        String term = request.param("term");
        List<JsonObject> own = new ArrayList<>();
        List<JsonObject> merged = new ArrayList<>();
        String title = "";
        if (shop != null) {
            title = term != null ? term : shop.get("title").getAsString();
            for (JsonElement element : shop.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (term == null || item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                    (item.has("merge") && item.get("merge").getAsBoolean() ? merged : own).add(item);
                }
            }
        }
        Comparator<JsonObject> order = comparator(request.param("sort"), request.param("order"));
        if (order != null) {
            own.sort(order);
            merged.sort(order);
        }
        List<JsonObject> found = new ArrayList<>(own);
        found.addAll(merged);
        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            page.add(found.get(i));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("items", page);
        reply.put("total", own.size());
        reply.put("total_merge", found.size());
        reply.put("title", title);
        return reply;
    }

    /** The price the item sells at: its discount price when it has one. */
    private static BigDecimal price(JsonObject item) {
        JsonElement discount = item.get("discount_price");
        return new BigDecimal(discount != null && !discount.isJsonNull() ? discount.getAsString() : item.get("price").getAsString());
    }

    private static Comparator<JsonObject> comparator(String sort, String order) {
        Comparator<JsonObject> comparator;
        if ("name".equals(sort)) {
            comparator = Comparator.comparing(item -> item.get("name").getAsString().toLowerCase(Locale.ROOT));
        } else if ("price".equals(sort)) {
            comparator = Comparator.comparing(ItemsApi::price);
        } else {
            return null;
        }
        return "desc".equals(order) ? comparator.reversed() : comparator;
    }
}
