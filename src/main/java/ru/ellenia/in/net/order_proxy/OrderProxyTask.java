package ru.ellenia.in.net.order_proxy;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.ellenia.in.net.order.OrderTask;
import ru.ellenia.in.other.BasketData;

/**
 * Shows an order to the shop's proxy before it is sent: the proxy applies the promo code and
 * answers the sum to pay with a comment. The order is the same JSON OrderTask sends.
 */
public class OrderProxyTask extends LoadingTask<OrderProxyResponse> implements NetConstants {

	private final Context context;
	private final OrderProxyConnection connection = new OrderProxyConnection();
	private String orderData;

	public OrderProxyTask(Context context, OrderProxyReceiver receiver, int messageId) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.context = context;
	}

	public void fillJsonItems(String shopId, Map<Integer, Object> params, BasketData basketData, String stamp, String sid) {
		orderData = OrderTask.buildOrder(shopId, params, basketData, stamp, sid);
		connection.setParam("order", orderData);
	}

	/** The order as sent, in JSON. */
	public String getOrderData() {
		return orderData;
	}

	@Override
	protected OrderProxyResponse doInBackground(Params... params) {
		try {
			connection.open(new OrderProxyReader(), "delivery.example", "GET", false);
			return connection.request("/user/api/order_proxy", new OrderProxyResponse());
		} catch (NetworkException e) {
			setErrorMsg(context.getString(R.string.network_error));
			AppLog.e("delivery", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("delivery", e.getMessage());
		}
		return null;
	}
}
