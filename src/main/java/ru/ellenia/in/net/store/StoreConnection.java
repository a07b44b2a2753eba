package ru.ellenia.in.net.store;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * <code><pre>
 * CLASS:
 *  Сетевое подключение для отправки вопроса в магазин.
 * </pre></code>
 */
public class StoreConnection extends ServerConnection {

    DefaultParams params = new DefaultParams();

    /** Sends the params set so far; the reply is parsed into responseObject's class. */
    public StoreResponse request(String path, StoreResponse responseObject)
            throws NetworkException, NotModifiedException {
        return sendRequest(params, path, responseObject.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
