/*
 * Parses the JSON reply of the city list into a ScopesResponse; ScopesTask hands a new instance to
 * the connection's open for every request it makes.
 */
package ru.ellenia.in.net.scopes;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * <code><pre>
 * CLASS:
 *  Специальный ридер для преобразования JSON-объекта в объект типа ScopesResponse.
 * </pre></code>
 */
public class ScopesReader extends JsonReader<ScopesResponse> {

    /**
     * Both overloads pass the stream or text and the target type straight to JsonReader, so
     * parsing and ResponseErrorException come from there.
     */
    @Override
    public ScopesResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public ScopesResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
