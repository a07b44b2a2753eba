package ru.ellenia.in.net.order;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.ellenia.in.net.shop.ShopResponse.ShopInfo.OrderTemplateParam;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.BasketActivity;

/**
 * Sends an order: the order form's values and the basket, as one JSON parameter "order". A
 * successful answer is kept by the activity as its order response.
 */
public class OrderTask extends LoadingTask<OrderResponse> implements NetConstants {

	private static final String CARD_PAYMENT = "card_payment";

	private final BasketActivity activity;
	private final OrderConnection connection = new OrderConnection();
	private String orderData;

	public OrderTask(BasketActivity activity, OrderReceiver receiver, int messageId) {
		super(new WeakReference<Context>(activity), receiver, messageId);
		this.activity = activity;
	}

	/**
	 * True when one of the chosen options of the form is a card payment.
	 */
	public static boolean isCardPayment(Map<Integer, Object> params) {
		for (Object value : params.values()) {
			if (value instanceof OrderTemplateParam && CARD_PAYMENT.equals(((OrderTemplateParam) value).getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the order: {"shop_id", "sid", "stamp", "card_payment", "fields": [{"id", "value",
	 * and for a chosen option "price" and "type"}], "items": [{"id", "count"}]}.
	 */
	public void fillJsonItems(String shopId, Map<Integer, Object> params, BasketData basketData, String stamp, String sid) {
		orderData = buildOrder(shopId, params, basketData, stamp, sid);
		connection.setParam("order", orderData);
	}

	public static String buildOrder(String shopId, Map<Integer, Object> params, BasketData basketData, String stamp, String sid) {
		JsonObject order = new JsonObject();
		order.addProperty("shop_id", shopId);
		order.addProperty("sid", sid);
		order.addProperty("stamp", stamp);
		order.addProperty(CARD_PAYMENT, isCardPayment(params));
		JsonArray fields = new JsonArray();
		for (Map.Entry<Integer, Object> entry : params.entrySet()) {
			JsonObject field = new JsonObject();
			field.addProperty("id", entry.getKey());
			if (entry.getValue() instanceof OrderTemplateParam) {
				OrderTemplateParam param = (OrderTemplateParam) entry.getValue();
				field.addProperty("value", param.getName());
				field.addProperty("price", param.getValue());
				field.addProperty("type", param.getType());
			} else {
				field.addProperty("value", String.valueOf(entry.getValue()));
			}
			fields.add(field);
		}
		order.add("fields", fields);
		JsonArray items = new JsonArray();
		for (BasketData.GoodItem goodItem : basketData.getGoodItems()) {
			JsonObject item = new JsonObject();
			item.addProperty("id", goodItem.getGoodId());
			item.addProperty("count", goodItem.getCount());
			items.add(item);
		}
		order.add("items", items);
		// Gson's own writer escapes '&' and '=', which the query string keeps as they are.
		return new Gson().toJson(order);
	}

	/** The order as sent, in JSON. */
	public String getOrderData() {
		return orderData;
	}

	@Override
	protected OrderResponse doInBackground(Params... params) {
		try {
			connection.open(new OrderReader(), "delivery.example", "GET", false);
			return connection.request("/user/api/order", new OrderResponse());
		} catch (NetworkException e) {
			setErrorMsg(activity.getString(R.string.network_error));
			AppLog.e("delivery", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("delivery", e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(OrderResponse result) {
		if (result != null && result.isSuccess()) {
			activity.setOrderResponse(result);
		}
		super.onPostExecute(result);
	}
}
