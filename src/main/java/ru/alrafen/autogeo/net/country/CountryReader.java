package ru.alrafen.autogeo.net.country;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * <code><pre>
 * CLASS:
 *  Специальный ридер для преобразования JSON-объекта в объект типа CountryResponse.
 *
 * RESPONSIBILITIES:
 *  Выполняет преобразование данных, полученных от сервера, в логические объекты.
 *
 * PRINCIPLES:
 * </pre></code>
 */
public class CountryReader extends JsonReader<CountryResponse> {

    /**
     * Метод производит чтение ответа написанного в InputStream в формате JSON и возвращает полученные данные.
     *
     * @param stream ответ, написанный в InputStream.
     * @param type   тип ответа.
     * @return полученный ответ типа CountryResponse.
     */
    @Override
    public CountryResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {
        // Delegates unchanged to JsonReader. The override only narrows the result type to
        // CountryResponse.
        return super.read(stream, type);
    }

    /**
     * Same delegation, for a reply that is already held as a string.
     */
    @Override
    public CountryResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
