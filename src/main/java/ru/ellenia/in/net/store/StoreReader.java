/*
 * Reads a server's JSON answer, given as a stream or as a string, into a StoreResponse by handing
 * both forms unchanged to the generic JsonReader.
 */
package ru.ellenia.in.net.store;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * <code><pre>
 * CLASS:
 *  Специальный ридер для преобразования JSON-объекта в объект типа StoreResponse.
 * </pre></code>
 */
public class StoreReader extends JsonReader<StoreResponse> {

    /**
     * The type argument names the class the JSON is read into; both overrides keep the base
     * reader's behaviour.
     */
    @Override
    public StoreResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public StoreResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
