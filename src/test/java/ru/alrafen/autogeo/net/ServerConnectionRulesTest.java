package ru.alrafen.autogeo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lid.android.commons.net.NotModifiedException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import ru.alrafen.autogeo.net.country.CountryConnection;
import ru.alrafen.autogeo.net.country.CountryReader;
import ru.alrafen.autogeo.net.country.CountryResponse;

/** What the connection puts on the wire, seen by a small local server. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionRulesTest {

    private HttpServer server;
    private String lastQuery;
    private int status = 200;

    @Before
    public void listen() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = "{\"countries\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
            if (status != 304) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void close() {
        server.stop(0);
    }

    private CountryResponse request(CountryConnection connection) throws Exception {
        connection.open(new CountryReader(), "127.0.0.1:" + server.getAddress().getPort(), "GET", false);
        return connection.request("/user/api/companies", new CountryResponse());
    }

    @Test
    public void repeatedSortAndFilterValuesStayRepeatedOthersAreEncoded() throws Exception {
        CountryConnection connection = new CountryConnection();
        connection.setParam("sort", "rating&sort=name");
        connection.setParam("filter[]", "5&filter[]=7");
        connection.setParam("term", "пицца на дом");
        request(connection);

        assertEquals("sort=rating&sort=name&filter[]=5&filter[]=7"
                + "&term=%D0%BF%D0%B8%D1%86%D1%86%D0%B0%20%D0%BD%D0%B0%20%D0%B4%D0%BE%D0%BC", lastQuery);
    }

    @Test
    public void notModifiedReplyRaisesNotModifiedException() throws Exception {
        status = 304;
        try {
            request(new CountryConnection());
            fail("304 must not parse as a response");
        } catch (NotModifiedException e) {
            assertEquals(304, e.getStatusCode());
        }
    }
}
