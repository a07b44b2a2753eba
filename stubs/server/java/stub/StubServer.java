/*
 * Stand-in for the app's API servers (catalog-server.example, shop-api.example,
 * delivery.example). It serves http on port 80 and https on port 443 of the address the
 * hosts file gives those names (127.0.0.1), with the JDK's com.sun.net.httpserver.
 * Routes are registered by the *Api classes beside it; their data is in stubs/server/data.
 * One instance per JVM: tests and the start command call start(); stop() closes the ports
 * (to test the failure paths) and keeps the state for the next start().
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One route: the reply is serialised to JSON, unless it is a {@link Reply}. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A reply with its own status, type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, List<String>> query;

        Request(String method, String path, String body, Map<String, List<String>> query) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.query = query;
        }

        /** The first value of a query parameter, or null. */
        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** All values of a repeated query parameter, in order. */
        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }
    }

    public static final Gson GSON = new Gson();
    /** The JVM-wide key under which the running instance's start/stop actions are kept. */
    private static final String KEY = "stub.server";

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    private StubServer() {
        CatalogApi.register(this);
        ItemsApi.register(this);
        ShopApi.register(this);
        FavoriteApi.register(this);
        NotifyApi.register(this);
        CategoriesApi.register(this);
        BasketApi.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts the stand-in once per JVM; after stop() it starts again with the same state. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        Map<String, Runnable> actions = (Map<String, Runnable>) System.getProperties().get(KEY);
        if (actions == null) {
            final StubServer server = new StubServer();
            actions = new HashMap<>();
            actions.put("start", new Runnable() {
                @Override
                public void run() {
                    server.listen();
                }
            });
            actions.put("stop", new Runnable() {
                @Override
                public void run() {
                    server.close();
                }
            });
            System.getProperties().put(KEY, actions);
        }
        actions.get("start").run();
    }

    @SuppressWarnings("unchecked")
    public static synchronized void stop() {
        Map<String, Runnable> actions = (Map<String, Runnable>) System.getProperties().get(KEY);
        if (actions != null) {
            actions.get("stop").run();
        }
    }

    private synchronized void listen() {
        if (http != null) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName("catalog-server.example");
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            http.createContext("/", this::serve);
            http.start();
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", this::serve);
            https.start();
        } catch (Exception e) {
            close();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private synchronized void close() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                reply = new Reply(404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = new Request(exchange.getRequestMethod(), path,
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                        parseQuery(exchange.getRequestURI().getRawQuery()));
                Object result = route.handle(request);
                reply = result instanceof Reply ? (Reply) result
                        : new Reply(200, "application/json; charset=utf-8",
                        GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 304) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = query.get(key);
            if (values == null) {
                values = new ArrayList<>();
                query.put(key, values);
            }
            values.add(value);
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of stubs/server/data, parsed. */
    public static JsonElement data(String name) throws IOException {
        String dir = System.getProperty("stub.data", "stubs/server/data");
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8));
    }

    /** A status reply with a plain text body. */
    public static Reply status(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on ports 80 and 443");
        Thread.currentThread().join();
    }
}
