/*
 * Stand-in route of catalog-server.example: notifications. The notes waiting for each shop are
 * in notify.json; a stamp gets the notes of the sids it names, each note once.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NotifyApi {

    private NotifyApi() {
    }

    static void register(StubServer server) {
        // Ids of the notes already delivered, per stamp.
        final Map<String, Set<String>> delivered = new HashMap<>();
        server.route("/user/api/notify", request -> {
            String stamp = request.param("stamp");
            if (stamp == null || stamp.isEmpty()) {
                return StubServer.status(400);
            }
            String sids = request.param("sids");
            Set<String> subscribed = new HashSet<>(Arrays.asList((sids == null ? "" : sids).split(",")));
            List<JsonObject> notes = new ArrayList<>();
            synchronized (delivered) {
                Set<String> sent = delivered.computeIfAbsent(stamp, k -> new HashSet<>());
                for (JsonElement element : StubServer.data("notify.json").getAsJsonObject().getAsJsonArray("notifies")) {
                    JsonObject note = element.getAsJsonObject();
                    if (subscribed.contains(note.get("sid").getAsString()) && sent.add(note.get("id").getAsString())) {
                        notes.add(note);
                    }
                }
            }
            return Collections.singletonMap("notifies", notes);
        });
    }
}
