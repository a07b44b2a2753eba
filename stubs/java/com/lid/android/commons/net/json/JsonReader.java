// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.net.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lid.android.commons.net.ResponseErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Turns a JSON server reply into an object of the requested type, using Gson.
 */
public class JsonReader<T> {

    private final Gson gson = new Gson();

    public T read(InputStream stream, Type type) throws ResponseErrorException {
        return parse(readText(stream), type);
    }

    public T read(String src, Type type) throws ResponseErrorException {
        return parse(src, type);
    }

    private T parse(String src, Type type) throws ResponseErrorException {
        if (src == null) {
            throw new ResponseErrorException("Empty response");
        }
        try {
            return gson.fromJson(src, type);
        } catch (JsonParseException e) {
            throw new ResponseErrorException("Bad JSON response: " + e.getMessage(), e);
        }
    }

    private static String readText(InputStream stream) throws ResponseErrorException {
        if (stream == null) {
            throw new ResponseErrorException("Empty response");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ResponseErrorException("Cannot read response: " + e.getMessage(), e);
        }
    }
}
