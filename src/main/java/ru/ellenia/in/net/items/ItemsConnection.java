package ru.ellenia.in.net.items;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;

/**
 * Request parameters pile up in params until request() sends them. The installation's stamp
 * goes with every request once the shared model holds it.
 */
public class ItemsConnection<T extends ItemsResponse> extends ServerConnection implements NetConstants {

	DefaultParams params = new DefaultParams();

	public ItemsConnection() {
		super();
		if (AlrafenModel.getInstance().getInitResponse() != null && AlrafenModel.getInstance().stamp != null) {
			setParam("stamp", AlrafenModel.getInstance().getInitResponse().getStamp());
		}
	}

	/**
	 * responseObject is used only for its runtime class, the type the reply is parsed into.
	 */
	public ItemsResponse request(String path, ItemsResponse responseObject)
			throws NetworkException, NotModifiedException {
		return sendRequest(params, path, responseObject.getClass());
	}

	public void setParam(@NotNull String name, @NotNull String value) {
		params.set(name, value);
	}

}
