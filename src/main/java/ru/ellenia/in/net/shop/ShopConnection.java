/*
 * Collects request parameters and sends a shop request through the ServerConnection base. The
 * constructor may add a "stamp" parameter from the shared model. Callers add more with setParam
 * before calling request, which sends every parameter collected so far.
 */
package ru.ellenia.in.net.shop;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;

public class ShopConnection<T extends ShopResponse> extends ServerConnection implements NetConstants {

	/**
	 * Shared by setParam and request, so each parameter set before request is sent with it.
	 */
	DefaultParams params = new DefaultParams();

	public ShopConnection(CommonActivity activity) {
		super();
		// The stamp is added only when both the model's init response and its stamp field are
		// non-null; otherwise the request goes without it.
		if (AlrafenModel.getInstance().getInitResponse() != null && AlrafenModel.getInstance().stamp != null) {
			setParam("stamp", AlrafenModel.getInstance().getInitResponse().getStamp());
		}
	}

	public ShopResponse request(String path, ShopResponse responseObject)
			throws NetworkException, NotModifiedException {
		// Only the runtime class of responseObject is passed on, to pick the type the reply is
		// parsed into.
		return sendRequest(params, path, responseObject.getClass());
	}

	public void setParam(@NotNull String name, @NotNull String value) {
		params.set(name, value);
	}

}
