package ru.ellenia.in.net.order;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

/**
 * The server's answer to an order: its id and the text to show the client, or an error.
 */
public class OrderResponse implements AbstractResponse, Serializable {

	private long order_id;
	private String success;
	private String error;

	public long getOrder_id() {
		return order_id;
	}

	public String getSuccess() {
		return success;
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
