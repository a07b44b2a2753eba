/*
 * Sends the shop's sid and the basket's item ids in one GET request and returns the parsed
 * BasketResponse. After any failure it returns null, with an error message set for the receiver.
 * The parameters are fixed in the constructor, so each task sends exactly one request.
 */
package ru.ellenia.in.net.basket;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.ShopSidProvider;

/**
 * Asks the shop's server for the current data (name, prices, photos) of the basket's items. The
 * context is the shop's screen (a ShopSidProvider).
 */
public class BasketTask extends LoadingTask<BasketResponse> implements NetConstants {

	private final Context context;
	private final BasketConnection connection = new BasketConnection();

	/**
	 * An empty goodItems list sends ids as an empty string.
	 */
	public BasketTask(Context context, BasketReceiver receiver, List<BasketData.GoodItem> goodItems, int messageId) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.context = context;
		// the ids go as one comma-separated list, e.g. "12,15"
		StringBuilder ids = new StringBuilder();
		for (BasketData.GoodItem goodItem : goodItems) {
			ids.append(ids.length() == 0 ? "" : ",").append(goodItem.getGoodId());
		}
		// The context must be a ShopSidProvider, or this cast throws ClassCastException.
		connection.setParam("sid", ((ShopSidProvider) context).getShopSidValue());
		connection.setParam("ids", ids.toString());
	}

	@Override
	protected BasketResponse doInBackground(Params... params) {
		try {
			connection.open(new BasketReader(), "delivery.example", "GET", false);
			return connection.request("/user/api/basket", new BasketResponse());
		} catch (NetworkException e) {
			// Network failures get the localized network_error text; any other exception passes on
			// its own message.
			setErrorMsg(context.getResources().getString(R.string.network_error));
			AppLog.e("delivery", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("delivery", e.getMessage());
		}
		return null;
	}
}
