/*
 * Stand-in routes of catalog-server.example: each stamp's favourite shops, kept in memory.
 * The shops are the companies of data/companies.json.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class FavoriteApi {

    /** Stamp → sids of its favourites, the last added first. */
    private static final Map<String, LinkedList<String>> FAVORITES = new HashMap<>();

    private FavoriteApi() {
    }

    static void register(StubServer server) {
        server.route("/user/api/favorites", request -> {
            String stamp = request.param("stamp");
            return stamp == null ? error("no stamp") : list(stamp);
        });
        server.route("/user/api/favorite", request -> {
            String stamp = request.param("stamp");
            String sid = request.param("sid");
            String action = request.param("action");
            if (stamp == null) {
                return error("no stamp");
            }
            if (shop(sid) == null) {
                return error("no shop " + sid);
            }
            synchronized (FAVORITES) {
                LinkedList<String> sids = sids(stamp);
                sids.remove(sid);
                if ("add".equals(action)) {
                    sids.addFirst(sid);
                } else if (!"delete".equals(action)) {
                    return error("unknown action " + action);
                }
            }
            return list(stamp);
        });
    }

    private static LinkedList<String> sids(String stamp) {
        LinkedList<String> sids = FAVORITES.get(stamp);
        if (sids == null) {
            sids = new LinkedList<>();
            FAVORITES.put(stamp, sids);
        }
        return sids;
    }

    private static JsonObject list(String stamp) throws Exception {
        JsonArray favorites = new JsonArray();
        synchronized (FAVORITES) {
            for (String sid : sids(stamp)) {
                favorites.add(shop(sid));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("favorites", favorites);
        return reply;
    }

    /** The company of data/companies.json with the sid, or null. */
    private static JsonElement shop(String sid) throws Exception {
        for (JsonElement shop : StubServer.data("companies.json").getAsJsonArray()) {
            if (shop.getAsJsonObject().get("sid").getAsString().equals(sid)) {
                return shop;
            }
        }
        return null;
    }

    private static Map<String, String> error(String message) {
        return Collections.singletonMap("error", message);
    }
}
