/*
 * Stand-in routes of delivery.example for one shop: the shop's data (304 when the app's
 * last_update is the shop's own), its news, the cities with their shops, questions sent to the
 * shop.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ShopApi {

    /** The questions the app sent, in order. */
    static final List<String> QUESTIONS = Collections.synchronizedList(new ArrayList<String>());

    private ShopApi() {
    }

    static void register(StubServer server) {
        server.route("/user/api/shop", ShopApi::shop);
        server.route("/user/api/news", request -> {
            String sid = request.param("sid");
            String id = request.param("id");
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement item : StubServer.data("news.json").getAsJsonObject().getAsJsonArray("news")) {
                JsonObject news = item.getAsJsonObject();
                if (news.get("sid").getAsString().equals(sid)
                        && (id == null || news.get("id").getAsString().equals(id))) {
                    found.add(news);
                }
            }
            return Collections.singletonMap("news", found);
        });
        server.route("/user/api/scopes", request -> StubServer.data("scopes.json"));
        server.route("/user/api/store_text", request -> {
            String text = request.param("text");
            if (text == null || text.trim().isEmpty()) {
                return Collections.singletonMap("error", "Введите текст вопроса");
            }
            QUESTIONS.add(text);
            return Collections.singletonMap("success", "Вопрос отправлен, магазин ответит вам");
        });
    }

    /** The shop by sid, or else by id (its shop_id); 404 when there is none. */
    private static Object shop(StubServer.Request request) throws Exception {
        JsonObject shop = find(request.param("sid"), request.param("id"));
        if (shop == null) {
            return StubServer.status(404);
        }
        if (shop.get("last_update").getAsString().equals(request.param("last_update"))) {
            return StubServer.status(304);
        }
        return shop;
    }

    /** The shop of data/shops.json with the sid, or else with the id (its shop_id); null if none. */
    static JsonObject find(String sid, String id) throws IOException {
        for (JsonElement item : StubServer.data("shops.json").getAsJsonObject().getAsJsonArray("shops")) {
            JsonObject shop = item.getAsJsonObject();
            JsonObject info = shop.getAsJsonObject("info");
            boolean match = sid != null ? info.get("sid").getAsString().equals(sid)
                    : id != null && info.get("shop_id").getAsString().equals(id);
            if (match) {
                return shop;
            }
        }
        return null;
    }
}
