/*
 * Collects query parameters for the About request and sends them, decoding the reply into an
 * AboutResponse. setParam calls must come before request, because request hands the current
 * parameter set to sendRequest.
 */
package ru.alrafen.autogeo.net.about;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Сетевое подключение для запроса данных экрана "О программе".
 */
public class AboutConnection extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public AboutResponse request(final String path, final AboutResponse responseClass)
            throws NetworkException, NotModifiedException {
        // Only the class of responseClass is used, so any instance, even an empty one, selects the
        // result type.
        return sendRequest(params, path, responseClass.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull String value) {
        params.set(key, value);
    }
}
