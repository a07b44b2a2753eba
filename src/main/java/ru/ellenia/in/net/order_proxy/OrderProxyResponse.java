package ru.ellenia.in.net.order_proxy;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

/**
 * The proxy's answer to an order: a comment for the client and the sum to pay after its
 * discounts, or an error.
 */
public class OrderProxyResponse implements AbstractResponse, Serializable {

	private String comment;
	private String sum;
	private String error;

	public String getComment() {
		return comment;
	}

	public String getSum() {
		return sum;
	}

	@Override
	public boolean isSuccess() {
		return error == null;
	}

	@Override
	public String getErrorMessage() {
		return error;
	}
}
