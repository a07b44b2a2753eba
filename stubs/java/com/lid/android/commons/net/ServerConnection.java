// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.net;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.json.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request to a JSON server over HttpURLConnection and reads the reply with a
 * {@link JsonReader}. Parameters always go into the query string. A reply that cannot be read
 * is a {@link NetworkException}; a read {@link AbstractResponse} that is not a success fails the
 * request with a {@link ResponseErrorException} holding the server's message.
 */
public class ServerConnection {

    private static final int TIMEOUT_MS = 15000;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private JsonReader reader;
    private String host;
    private String method;
    private boolean secure;

    public ServerConnection() {
    }

    public void open(JsonReader reader, String host, String method, boolean secure) throws NetworkException {
        if (reader == null || host == null || host.length() == 0 || method == null) {
            throw new NetworkException("Connection is not configured");
        }
        this.reader = reader;
        this.host = host;
        this.method = method;
        this.secure = secure;
    }

    @SuppressWarnings("unchecked")
    protected <R> R sendRequest(DefaultParams params, String path, Class<R> responseClass)
            throws NetworkException, NotModifiedException {
        if (reader == null) {
            throw new NetworkException("Connection is not open");
        }
        String url = (secure ? "https" : "http") + "://" + host + path;
        String query = buildQuery(params);
        if (query.length() > 0) {
            url += "?" + query;
        }

        R result;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new NotModifiedException(code, "Not Modified");
            }
            if (code < 200 || code > 299) {
                throw new NetworkException("HTTP " + code);
            }
            InputStream stream = connection.getInputStream();
            try {
                result = (R) reader.read(stream, responseClass);
            } finally {
                stream.close();
            }
        } catch (ResponseErrorException e) {
            throw new NetworkException(e.getMessage(), e);
        } catch (IOException e) {
            throw new NetworkException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (result instanceof AbstractResponse && !((AbstractResponse) result).isSuccess()) {
            throw new ResponseErrorException(((AbstractResponse) result).getErrorMessage());
        }
        return result;
    }

    private static String buildQuery(DefaultParams params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.getValues().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    /**
     * Percent-encodes everything except unreserved ASCII and '&amp;', '=', '[', ']', which callers
     * put into values on purpose (for example "a&amp;filter[]=b" for repeated parameters).
     */
    private static String encode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder out = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int c = b & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~'
                    || c == '&' || c == '=' || c == '[' || c == ']') {
                out.append((char) c);
            } else {
                out.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
            }
        }
        return out.toString();
    }
}
