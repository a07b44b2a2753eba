/*
 * Stand-in routes of the category tree and the about data (catalog-server.example), the
 * companies list and search (shop-api.example) and the category pictures.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CategoriesApi {

    private static volatile Map<String, List<String>> companiesQuery;

    private CategoriesApi() {
    }

    static void register(StubServer server) {
        server.route("/user/api/categories", request -> StubServer.data("categories.json"));
        server.route("/user/api/about", request -> StubServer.data("about.json"));
        server.route("/user/api/companies", CategoriesApi::companies);
        File[] images = new File(System.getProperty("stub.data", "stubs/server/data"), "images").listFiles();
        for (final File image : images != null ? images : new File[0]) {
            server.route("/images/" + image.getName(), request ->
                    new StubServer.Reply(200, "image/png", Files.readAllBytes(image.toPath())));
        }
    }

    /** The query of the last companies request, cleared by reading it (null when none came). */
    public static Map<String, List<String>> takeCompaniesQuery() {
        Map<String, List<String>> query = companiesQuery;
        companiesQuery = null;
        return query;
    }

    /**
     * Companies of the given country: of the category main_scope and/or scope, whose name holds
     * term, with every filter[] value; sorted by the sort keys in turn (name ascending, rating
     * descending); then offset/limit.
     */
    private static Object companies(StubServer.Request request) throws Exception {
        companiesQuery = request.query;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : StubServer.data("companies.json").getAsJsonArray()) {
            JsonObject company = element.getAsJsonObject();
            List<String> categories = strings(company.getAsJsonArray("categories"));
            String name = company.get("company_name").getAsString().toLowerCase(Locale.ROOT);
            if (matches(request.param("country"), company.get("country").getAsString())
                    && (request.param("main_scope") == null || categories.contains(request.param("main_scope")))
                    && (request.param("scope") == null || categories.contains(request.param("scope")))
                    && (request.param("term") == null || name.contains(request.param("term").toLowerCase(Locale.ROOT)))
                    && strings(company.getAsJsonArray("filters")).containsAll(request.params("filter[]"))) {
                found.add(company);
            }
        }
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String key : request.params("sort")) {
            if (key.equals("name")) {
                order = order.thenComparing(c -> c.get("company_name").getAsString());
            } else if (key.equals("rating")) {
                order = order.thenComparing(c -> -c.get("rating").getAsInt());
            } else if (!key.isEmpty()) {
                return StubServer.status(400);
            }
        }
        Collections.sort(found, order);
        int offset = Math.min(found.size(), number(request.param("offset"), 0));
        int limit = number(request.param("limit"), found.size());
        return Collections.singletonMap("catalogs", found.subList(offset, Math.min(found.size(), offset + limit)));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            values.add(element.getAsString());
        }
        return values;
    }

    private static int number(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }
}
