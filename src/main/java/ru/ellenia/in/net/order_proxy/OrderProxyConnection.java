/*
 * Carries a request to the order proxy: values given to setParam gather in params, and request()
 * sends them all to the given path, parsing the reply into the class of the object passed.
 */
package ru.ellenia.in.net.order_proxy;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderProxyConnection<T extends OrderProxyResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();

	/**
	 * responseObject is used only for its runtime class, the type the reply is parsed into.
	 */
	public OrderProxyResponse request(String path, OrderProxyResponse responseObject)
			throws NetworkException, NotModifiedException {
		return sendRequest(params, path, responseObject.getClass());
	}

	/**
	 * Only values set before request() is called go out with that request.
	 */
	public void setParam(@NotNull String name, @NotNull String value) {
		params.set(name, value);
	}
}
