package ru.ellenia.in.net.order;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import ru.ellenia.in.ui.BasketActivity;

/**
 * Receives the answer to an order: the server's success text is shown and the basket is
 * cleared; on a failure the order form can be sent again.
 */
public class OrderReceiver extends CommonResultReceiver<OrderResponse> {

	private final BasketActivity activity;
	private String order;

	public OrderReceiver(BasketActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/** The order as it was sent, for the log. */
	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public void onSuccess(OrderResponse result) {
		AppLog.d("delivery", "order " + result.getOrder_id() + " sent: " + order);
		activity.showOrderDone(result.getSuccess());
	}

	@Override
	public void onFailure(String message) {
		super.onFailure(message);
		activity.enableOrderForm();
	}
}
