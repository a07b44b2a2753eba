/*
 * Sends a request carrying a stored set of parameters to a server path and returns the parsed
 * response, using the inherited sendRequest. Callers add parameters with setParam first.
 * CountryTask opens the connection before it calls request.
 */
package ru.alrafen.autogeo.net.country;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * <code><pre>
 * CLASS:
 *  Класс для управления сетевым подключением.
 *
 * RESPONSIBILITIES:
 *  Реализует физическое сединение с сервером
 *
 * PRINCIPLES:
 *
 * </pre></code>
 */
public class CountryConnection<T extends CountryResponse> extends ServerConnection {

    /**
     * Parameters build up here across setParam calls, and every request from this instance sends
     * the whole set.
     */
    DefaultParams params = new DefaultParams();

    public CountryResponse request(final String path
            , final CountryResponse responseClass) throws NetworkException, NotModifiedException {
        // Only the runtime class of the sample is passed on; none of its field values are read
        // here.
        return sendRequest(params, path
                , responseClass.getClass()
        );
    }

    public void setParam(@NotNull final String key, @NotNull String value) {
        params.set(key, value);
    }
}
