package ru.alrafen.autogeo.net.order_update;

import com.lid.android.commons.async.CommonResultReceiver;

import ru.ellenia.in.ui.BasketActivity;

/**
 * Receives the answer to a paid order's update: like a sent order, its success text is shown
 * and the basket is cleared.
 */
public class OrderUpdateReceiver extends CommonResultReceiver<OrderUpdateResponse> {

	private final BasketActivity activity;

	public OrderUpdateReceiver(BasketActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onSuccess(OrderUpdateResponse result) {
		activity.showOrderDone(result.getSuccess());
	}

	@Override
	public void onFailure(String message) {
		super.onFailure(message);
		activity.enableOrderForm();
	}
}
