package ru.alrafen.autogeo.net.order_update;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

/**
 * The server's answer when a payment is linked to an order: the text to show and the order id,
 * or an error.
 */
public class OrderUpdateResponse implements AbstractResponse, Serializable {

	private long order_id;
	private String success;
	private String error;

	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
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
