/*
 * Sends one order update in the background and returns the server's parsed answer. fillJsonItems
 * must run before execute, because the sid, order id and transaction id live only in the
 * connection. doInBackground opens that connection with an OrderUpdateReader and sends a GET to
 * the order update path. On any exception it sets an error text, logs it and returns null.
 */
package ru.alrafen.autogeo.net.order_update;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Links a card payment's transaction to the order it paid, so the shop delivers it.
 */
public class OrderUpdateTask extends LoadingTask<OrderUpdateResponse> implements NetConstants {

	/**
	 * A strong reference, used to read the network error string; the base class is given only a
	 * weak one.
	 */
	private final Context context;
	private final OrderUpdateConnection connection = new OrderUpdateConnection();

	public OrderUpdateTask(Context context, OrderUpdateReceiver receiver, int messageId) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.context = context;
	}

	/**
	 * doInBackground ignores its own params argument, so these three values are the whole request.
	 */
	public void fillJsonItems(String sid, String orderId, String transactionId) {
		connection.setParam("sid", sid);
		connection.setParam("order_id", orderId);
		connection.setParam("transaction_id", transactionId);
	}

	@Override
	protected OrderUpdateResponse doInBackground(Params... params) {
		try {
			connection.open(new OrderUpdateReader(), "delivery.example", "GET", false);
			return connection.request("/user/api/order_update", new OrderUpdateResponse());
		} catch (NetworkException e) {
			// NetworkException is caught before Exception, so a network failure shows the
			// localized text rather than the exception's message.
			setErrorMsg(context.getString(R.string.network_error));
			AppLog.e("delivery", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("delivery", e.getMessage());
		}
		// Reached only after an exception; null with the error text set is the failure result.
		return null;
	}
}
