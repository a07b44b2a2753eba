package ru.ellenia.in.net.order_proxy;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import ru.ellenia.in.ui.fragments.InfoFragment;

/**
 * Receives the proxy's answer; the order form says what to do with it. On a failure the form's
 * send button works again.
 */
public abstract class OrderProxyReceiver extends CommonResultReceiver<OrderProxyResponse> {

	private final InfoFragment fragment;
	private String order;

	public OrderProxyReceiver(Context context, InfoFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	/** The order as it was sent, for the log. */
	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public void onFailure(String message) {
		AppLog.d("delivery", "order proxy failed for " + order);
		super.onFailure(message);
		fragment.enabledButton(true);
	}
}
