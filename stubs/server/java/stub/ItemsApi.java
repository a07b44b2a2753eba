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
     * One page of the items of shop sid: of group id ("0" or none: all groups), or, with a term,
     * those whose name holds it; in the price range price_start..price_end (the discount price
     * when there is one), with every "name:value" of filter[] among their params; sorted by
     * name or price, asc or desc (unsorted without sort), the shop's own items before the merged
     * ones; from offset (0), at most limit (10). total counts the shop's own items found,
     * total_merge all items found.
     */
    static Object items(StubServer.Request request) throws IOException {
        JsonObject shop = StubServer.data("items.json").getAsJsonObject().getAsJsonObject(String.valueOf(request.param("sid")));
        String term = request.param("term");
        String group = request.param("id");
        List<JsonObject> own = new ArrayList<>();
        List<JsonObject> merged = new ArrayList<>();
        String title = "";
        if (shop != null) {
            if (term != null) {
                title = term;
            } else if (group == null || group.equals("0")) {
                title = shop.get("title").getAsString();
            } else if (shop.getAsJsonObject("groups").has(group)) {
                title = shop.getAsJsonObject("groups").get(group).getAsString();
            }
            for (JsonElement element : shop.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (matches(item, request, term, group)) {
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
            JsonObject item = found.get(i).deepCopy();
            item.remove("group");
            item.remove("params");
            page.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("items", page);
        reply.put("total", own.size());
        reply.put("total_merge", found.size());
        reply.put("title", title);
        return reply;
    }

    private static boolean matches(JsonObject item, StubServer.Request request, String term, String group) {
        if (term != null) {
            if (!item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                return false;
            }
        } else if (group != null && !group.equals("0") && !group.equals(item.get("group").getAsString())) {
            return false;
        }
        BigDecimal price = price(item);
        if (request.param("price_start") != null && price.compareTo(new BigDecimal(request.param("price_start"))) < 0) {
            return false;
        }
        if (request.param("price_end") != null && price.compareTo(new BigDecimal(request.param("price_end"))) > 0) {
            return false;
        }
        JsonObject params = item.getAsJsonObject("params");
        for (String filter : request.params("filter[]")) {
            String[] pair = filter.split(":", 2);
            if (pair.length < 2 || params == null || !params.has(pair[0])
                    || !params.get(pair[0]).getAsString().equals(pair[1])) {
                return false;
            }
        }
        return true;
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
