/*
 * Sends the request for a category's shops with the parameters gathered by setParam and decodes
 * the reply as a ShopCategoryResponse. Parameters must be set before calling request.
 */
package ru.alrafen.autogeo.net.categories;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Сетевое подключение для запроса компаний раздела.
 */
public class ShopCategoryConnection extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public ShopCategoryResponse request(final String path, final ShopCategoryResponse responseClass)
            throws NetworkException, NotModifiedException {
        // Only the runtime class of responseClass matters here; its fields are not read.
        return sendRequest(params, path, responseClass.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull String value) {
        params.set(key, value);
    }
}
