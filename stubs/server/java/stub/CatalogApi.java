/*
 * Stand-in routes of catalog-server.example: stamps and countries.
 */
package stub;

import java.util.Collections;
import java.util.UUID;

final class CatalogApi {

    private CatalogApi() {
    }

    static void register(StubServer server) {
        // Each init hands out a new stamp: the id of one installation of the app.
        server.route("/user/api/init", request ->
                Collections.singletonMap("stamp", UUID.randomUUID().toString()));
        server.route("/user/api/countries", request -> StubServer.data("countries.json"));
    }
}
