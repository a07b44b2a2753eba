/*
 * Stand-in routes of the basket and the order: the basket's current item data, orders (plain,
 * through the promo-code proxy, card payments linked afterwards), the owner's order settings
 * and the clients' locations. Orders and locations are kept in memory.
 */
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class BasketApi {

    private BasketApi() {
    }

    static void register(StubServer server) {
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

        final Map<String, JsonObject> locations = new HashMap<>();
        server.route("/api/saveWebClientLocation", request -> {
            JsonObject location = "POST".equals(request.method) ? JsonParser.parseString(request.body).getAsJsonObject() : null;
            if (location == null || !location.has("stamp") || !location.has("lat") || !location.has("lng")) {
                return new StubServer.Reply(400, "application/json", "{\"error\":\"stamp, lat and lng are required\"}".getBytes("UTF-8"));
            }
            locations.put(location.get("stamp").getAsString(), location);
            return Collections.singletonMap("success", true);
        });
    }

    private static JsonObject load(String name) {
        try {
            return StubServer.data(name).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
