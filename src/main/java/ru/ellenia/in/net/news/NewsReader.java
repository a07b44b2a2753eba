/*
 * Parses the JSON reply of a news request into a NewsResponse; NewsTask hands a new instance to
 * the connection's open before it sends the request.
 */
package ru.ellenia.in.net.news;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * <code><pre>
 * CLASS:
 *  Специальный ридер для преобразования JSON-объекта в объект типа NewsResponse.
 * </pre></code>
 */
public class NewsReader extends JsonReader<NewsResponse> {

    /**
     * Both overloads pass the stream or text and the target type straight to JsonReader, so
     * parsing and ResponseErrorException come from there.
     */
    @Override
    public NewsResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public NewsResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
