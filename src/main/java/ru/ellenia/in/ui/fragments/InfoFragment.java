/*
 * Collects the checkout form for the basket screen, keeps each value in the params map keyed by
 * order template id, shows the total with any delivery surcharges, and submits the order. On
 * create, params are rebuilt from the activity's fields. onStart fills gaps from saved shop params
 * and contact preferences, sorts the shop's templates and binds them to an InfoAdapter whose
 * ParamHandler writes back into params and recomputes the price. Releasing the send view checks
 * required fields and the shop minimum, then startOrderTask saves the contact values and either
 * calls a proxy first or goes straight to startBaseOrderTask. That method places a plain order, a
 * card order, or an update for a card order already paid when the activity holds a transaction id.
 * onStart also posts the device location with Volley and, on a response, reloads the shop to
 * rebuild the form; onStop cancels that request.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import igor.shutrov.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ellenia.in.adapters.InfoAdapter;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.net.basket.UpdateShopReceiver;
import ru.ellenia.in.net.basket.UpdateTaskListener;
import ru.ellenia.in.net.history.HistoryResponse.Order.Field;
import ru.ellenia.in.net.order.OrderReceiver;
import ru.ellenia.in.net.order.OrderResponse;
import ru.ellenia.in.net.order.OrderTask;
import ru.ellenia.in.net.order_proxy.OrderProxyReceiver;
import ru.ellenia.in.net.order_proxy.OrderProxyResponse;
import ru.ellenia.in.net.order_proxy.OrderProxyTask;
import ru.ellenia.in.net.saveLocation.SaveLocationRequest;
import ru.ellenia.in.net.shop.ShopResponse.ShopInfo.OrderTemplate;
import ru.ellenia.in.net.shop.ShopResponse.ShopInfo.OrderTemplateParam;
import ru.ellenia.in.net.shop.ShopTask;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.ShopSidProvider;
import ru.ellenia.in.ui.BasketActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.order_update.OrderUpdateReceiver;
import ru.alrafen.autogeo.net.order_update.OrderUpdateResponse;
import ru.alrafen.autogeo.net.order_update.OrderUpdateTask;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;

/**
 * Implements UpdateTaskListener so a shop reload started in startRefreshInfo reports back through
 * onUpdateSuccess or onUpdateFailed.
 */
public class InfoFragment extends BaseFragment implements OnClickListener,UpdateTaskListener {
	/**
	 * Type strings compared with template and field types to decide how a value is stored and
	 * whether it adds to the price.
	 */
	private static final String PRICE_TYPE = "price";
	private static final String LIST_TYPE = "list";
	/**
	 * Fixed template ids for the contact values mirrored into preferences; updateViews writes
	 * Strings under them and startOrderTask casts them back to String.
	 */
	private final int ADDRESS_PARAM_ID = 1;
	private final int NAME_PARAM_ID = 2;
	private final int PHONE_PARAM_ID = 3;
	private final int EMAIL_PARAM_ID = 4;
	private static final String PROMO_TYPE = "promo_code";
	private static final String POINTS_TYPE = "apoints";
	private BasketActivity activity;
	private TextView deliveryTextView;
	private TextView sendOrderTextView;
	private Boolean disableInputCart;
	public LocationManager locationManager;
	private LoadingView waitLoadingView;
	private ShopSidProvider shopSidProvider;

	private String currentMinPrice = "";

	/**
	 * Stays -1 unless the arguments carry a bonus count.
	 */
	private int myBonusCount = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		activity = (BasketActivity) getActivity();
		if (activity.getBasketData() == null) {
			activity.setBasketData(new BasketData());
			activity.saveBasketToPreferences();
		}
		shopSidProvider = activity;
		setFields(activity.getFields());
	}

	private static final String REQUEST_SAVE_LOCATION = "save_location";

	/**
	 * Without arguments both fields keep their declared defaults.
	 */
	private void getExtras() {
		Bundle args = getArguments();
		if (args != null) {
			disableInputCart = args.getBoolean("disable_input_cart", false);
			myBonusCount = args.getInt("bonus_count", -1);
		}
	}

	/**
	 * Replaces params from a list of fields. A field whose id matches no current shop template is
	 * dropped. Price and list fields are turned back into the template option found from the field
	 * description and dropped when no option matches; any other type keeps the description itself.
	 * A null list leaves params empty.
	 */
	public void setFields(ArrayList<Field> fields) {
		params = new HashMap<Integer, Object>();
		if (fields != null) {
			for (Field field : fields) {
				OrderTemplate template = getTemplate((int) field.getId());
				if (template == null) {
					continue;
				}
				if (PRICE_TYPE.equals(field.getType())) {
					OrderTemplateParam templateParam = templateListParam(template, field.getDescription());
					if (templateParam != null) {
						params.put((int) field.getId(), templateParam);
					}
				} else if (LIST_TYPE.equals(field.getType())) {
					OrderTemplateParam templateParam = templateListParam(template, field.getDescription());
					if (templateParam != null) {
						params.put((int) field.getId(), templateParam);
					}
				} else {
					params.put((int) field.getId(), field.getDescription());
				}

			}
		}
	}

	/**
	 * Restores params from a saved map with string keys, which must parse as integers or
	 * Integer.valueOf throws. A map value is matched to a template option by its "name" entry. A
	 * plain value is copied only for templates that are not promo, points, list or price types.
	 * For example {"2":"x"}, where template 2 is a text type, gives params {2:"x"}.
	 */
	public void setParams(Map<String, Object> oldParams) {
		params = new HashMap<Integer, Object>();
		if (oldParams != null) {
			for (String paramId : oldParams.keySet()) {
				OrderTemplate template = getTemplate(Integer.valueOf(paramId));
				if (template == null) {
					continue;
				}
				if (oldParams.get(paramId) instanceof Map) {
					OrderTemplateParam templateParam = templateListParam(template, (String) ((Map<?, ?>) oldParams
							.get(paramId)).get("name"));
					if (templateParam != null) {
						params.put(Integer.valueOf(paramId), templateParam);
					}
				} else {
					// selectable and bonus fields are not restored from saved values
					if (!PROMO_TYPE.equals(template.getType()) && !POINTS_TYPE.equals(template.getType())
							&& !LIST_TYPE.equals(template.getType()) && !PRICE_TYPE.equals(template.getType()))
						params.put(Integer.valueOf(paramId), oldParams.get(paramId));
				}
			}
		}
	}

	/**
	 * Matches a description written as "name(value)": an option named "Courier" with value "300"
	 * matches "Courier(300)". Returns null when no option matches.
	 */
	private OrderTemplateParam templatePriceParam(OrderTemplate template, String description) {
		for (OrderTemplateParam param : template.getParams()) {
			if (String.format("%s(%s)", param.getName(), param.getValue()).equals(description))
				return param;
		}
		return null;
	}

	/**
	 * Returns the first option whose name equals the description, or null.
	 */
	private OrderTemplateParam templateListParam(OrderTemplate template, String description) {
		for (OrderTemplateParam param : template.getParams()) {
			if (param.getName().equals(description))
				return param;
		}
		return null;
	}

	/**
	 * Matches by OrderTemplateParam.equals; a null input returns null without scanning.
	 */
	private OrderTemplateParam templateListParam(OrderTemplate template, Object paramOld) {
		if (paramOld != null)
			for (OrderTemplateParam param : template.getParams()) {
				if (paramOld.equals(param))
					return param;
			}
		return null;
	}

	private TextView totalPriceTextView;
	private ListView paramsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info, null);
		setOnClickListener(view);
		deliveryTextView = (TextView) view.findViewById(R.id.tv_delivery);
		activity.setUnderlineTextView(deliveryTextView);
		totalPriceTextView = (TextView) view.findViewById(R.id.tv_total_price);
		paramsListView = (ListView) view.findViewById(R.id.paramsListView);
		sendOrderTextView = (TextView) view.findViewById(R.id.sendOrderTextView);
		// A touch listener stands in for a click. ACTION_DOWN tints the parent with the select
		// color and ACTION_UP restores it and submits. Returning true consumes the whole gesture,
		// and the parent must be a FrameLayout or the cast fails.
		sendOrderTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(
							R.color.back_send_order));
					v.invalidate();
					// Only a form with every required value reaches the minimum-order check;
					// otherwise showError lists what is missing.
					if (isFieldsOK())
						checkMinOrder();
					else
						showError();
					break;
				}
				return true;
			}
		});
		waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
		if (waitLoadingView != null) {
			waitLoadingView.setLoadingImage(R.drawable.loading36);
		}
		return view;
	}

	/**
	 * The total is cut to an int before comparing. With a minimum of 500, "499.90" becomes 499 and
	 * shows the error, while "500.10" becomes 500 and passes.
	 */
	private void checkMinOrder() {
		double fullPrice = Double.parseDouble(activity.getBasketData().getTotalPrice());
		int sum = (int) fullPrice;
		if (sum < activity.getShopResponse().getInfo().getParams().getMinimal_order()) {
			Builder dlg = new Builder(activity);
			dlg.setTitle(R.string.error)
					.setMessage(
							String.format(getString(R.string.summ_cannot_be_less_than_d_s), activity.getShopResponse()
									.getInfo().getParams().getMinimal_order(), activity._getCurrentCurrency()))
					.setPositiveButton(android.R.string.ok, null).create().show();
		} else {
			// Disabled before the task starts so a second tap cannot start another order; the
			// failure paths in startBaseOrderTask enable it again.
			sendOrderTextView.setEnabled(false);
			startOrderTask();
			activity.hideKeyboard();
		}
	}

	/**
	 * updateViews runs first so params are loaded before any automatic submit. A transaction id on
	 * the activity means a card payment has returned, so the order continues at once with the send
	 * view disabled.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateViews();
		saveWebClientLocation();
		activity.updateActionBar(true, false, false, false, false, false, false, true);
		if (activity.getTransactionId() != null) {
			sendOrderTextView.setEnabled(false);
			startOrderTask();
		} else {
			sendOrderTextView.setEnabled(true);
		}
	}

	/**
	 * Saved shop params are used only when params is still empty, and non-empty contact
	 * preferences then overwrite ids 1 to 4. Each preference getter must return non-null, since
	 * isEmpty is called on it.
	 */
	private void updateViews() {
		String address = activity.getPreferences().getAddress();
		String name = activity.getPreferences().getName();
		String email = activity.getPreferences().getEmail();
		String phone = activity.getPreferences().getPhone();
		if (params.isEmpty())
			setParams(activity.getPreferences().getShopParams(activity.getSid()));
		if (!address.isEmpty())
			params.put(ADDRESS_PARAM_ID, address);
		if (!name.isEmpty())
			params.put(NAME_PARAM_ID, name);
		if (!email.isEmpty())
			params.put(EMAIL_PARAM_ID, email);
		if (!phone.isEmpty())
			params.put(PHONE_PARAM_ID, phone);
		OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
		if (null != (templates))
			Arrays.sort(templates, new Comparator<OrderTemplate>() {
				public int compare(OrderTemplate lhs, OrderTemplate rhs) {
					return new Integer(lhs.getSort()).compareTo(new Integer(rhs.getSort()));
				}
			});
		InfoAdapter ia = new InfoAdapter(activity, templates, disableInputCart, new ParamHandler() {
			@Override
			public void handleParam(Integer id, Object value) {
				if (value == null) {
					params.remove(id);
				} else {
					params.put(id, value);
				}
				updatePrice();
			}

			@Override
			public Object getValue(Integer id) {
				return params.containsKey(id) ? params.get(id) : null;
			}
		});
		paramsListView.setAdapter(ia);
		updatePrice();
	}

	/**
	 * Does nothing while the fragment has no view. When the shop's do-not-display-prices flag is
	 * 1, the by-request text replaces the amount.
	 */
	private void updatePrice() {
		if (getView() != null) {
			if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
				totalPriceTextView.setText(activity.getString(R.string.by_request));
			} else {
				float price = getPriceWithDelivery();
				totalPriceTextView.setText(activity.getPriceString("" + price));
			}
			totalPriceTextView.setTextColor(activity.getSelectColor());
			TextView totalCountTextView = (TextView) getView().findViewById(R.id.tv_total_count);
			totalCountTextView.setText(activity.getBasketData().getTotalCount());
			totalCountTextView.setTextColor(activity.getSelectColor());
		}
	}

	/**
	 * Adds the values of options chosen for price-type templates to the basket total. A basket of
	 * "1000" with options "300" and "50" gives 1350.0. The cast assumes price-type entries hold an
	 * OrderTemplateParam, and an empty or null option value adds nothing.
	 */
	private float getPriceWithDelivery() {
		float priceDelivery = 0;
		for (Integer id : params.keySet()) {
			OrderTemplate template = getTemplate(id);
			if (template == null || !PRICE_TYPE.equals(template.getType())) {
				continue;
			}
			OrderTemplateParam param = (OrderTemplateParam) params.get(id);
			if (param.getValue() != null && !param.getValue().isEmpty())
				priceDelivery += Double.valueOf(param.getValue());
		}
		float price = Float.parseFloat(activity.getBasketData().getTotalPrice()) + priceDelivery;
		return price;
	}

	/**
	 * Linear search by id. Returns null when the shop response, its info or its template list is
	 * missing, or when no id matches.
	 */
	private OrderTemplate getTemplate(int id) {
		if (activity.getShopResponse() == null || activity.getShopResponse().getInfo() == null
				|| activity.getShopResponse().getInfo().getOrder_template() == null)
			return null;
		OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
		for (OrderTemplate template : templates) {
			if (template.getId() == id) {
				return template;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {

	}

	private void setOnClickListener(View v) {
	}

	/**
	 * Returns the given item unchanged.
	 */
	public BasketItem setDeliveryData(BasketItem basketItem) {
		return basketItem;
	}

	/**
	 * A required field passes once any non-null value is present, and an empty String counts as
	 * filled. A shop without a template list has no required field.
	 */
	public boolean isFieldsOK() {
		OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
		Object value;
		if (templates == null)
			return true;
		for (OrderTemplate template : templates) {
			value = params.get(template.getId());
			if (template.isRequired() && value == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts to the UI thread so background callbacks can toggle the send view; the fragment must
	 * still be attached for getActivity to be non-null.
	 */
	public void enabledButton(final boolean enb) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendOrderTextView.setEnabled(enb);
			}
		});

	}

	/**
	 * True when any chosen option has the type "card_payment". startBaseOrderTask also requires
	 * OrderTask.isCardPayment before taking the card path.
	 */
	private boolean isCardPayment() {
		for (Map.Entry<Integer, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof OrderTemplateParam) {
				OrderTemplateParam par = (OrderTemplateParam) value;
				if (par.getType() != null && par.getType().equals("card_payment")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Applies the same required-and-null test as isFieldsOK and appends each missing template
	 * title on its own line after the params_empty text.
	 */
	public void showError() {
		OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
		Object value;
		String emptyParams = "";
		for (OrderTemplate template : templates) {
			value = params.get(template.getId());
			if (template.isRequired() && value == null) {
				emptyParams += "\n" + template.getTitle();
			}
		}
		Builder builder = new Builder(activity);
		builder.setTitle("");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setMessage(getResources().getString(R.string.params_empty) + emptyParams);
		builder.create().show();
	}

	/**
	 * Holds Strings for free-text and contact fields and OrderTemplateParam objects for chosen
	 * options. It is shared with the adapter through ParamHandler and passed to every order task.
	 */
	private Map<Integer, Object> params = new HashMap<Integer, Object>();

	/**
	 * Callback pair the adapter uses to write a field value and read it back.
	 */
	public interface ParamHandler {
		void handleParam(Integer id, Object value);

		Object getValue(Integer id);
	}

	/**
	 * Contact values and all params are saved under the shop sid before any request, so the form
	 * is restored next time even if the order fails.
	 */
	public void startOrderTask() {
		activity.getPreferences().setAddress((String) params.get(ADDRESS_PARAM_ID));
		activity.getPreferences().setName((String) params.get(NAME_PARAM_ID));
		activity.getPreferences().setEmail((String) params.get(EMAIL_PARAM_ID));
		activity.getPreferences().setPhone((String) params.get(PHONE_PARAM_ID));
		activity.getPreferences().setShopParams(activity.getSid(), params);
		if (activity.getShopResponse().isUseProxy()) {
			final OrderProxyReceiver orderProxyReceiver = new OrderProxyReceiver(activity, this) {
				@Override
				public void onSuccess(OrderProxyResponse result) {
					// When the proxy returns a sum, the discount is the local total minus that
					// sum: a total of 1350 with sum "1200" appends 150 and 1200 to the comment.
					String proxyMessage = result.getComment();
					if (result.getSum() != null && !result.getSum().isEmpty()) {
						float sum = Float.valueOf(result.getSum());
						float priceWithDelivery = getPriceWithDelivery();
						float sale = priceWithDelivery - sum;
						proxyMessage += "\n\n" + activity.getString(R.string.sum_format, activity.getPriceString("" + sale),
								activity.getPriceString("" + sum));
					}
					startBaseOrderTask(proxyMessage);
				}
			};
			OrderProxyTask orderTask = new OrderProxyTask(activity, orderProxyReceiver, R.string.loading);
			orderTask.fillJsonItems("" + activity.getShopResponse().getInfo().getId(), params, activity.getBasketData(),
					AlrafenModel.getInstance().getInitResponse().getStamp(), activity.getShopResponse().getInfo()
							.getSid());
			// The receiver gets the order data only after fillJsonItems has built it.
			orderProxyReceiver.setOrder(orderTask.getOrderData());
			orderTask.execute();
		} else
			startBaseOrderTask("");
	}

	/**
	 * Takes the card path only when both card checks agree; any other order goes through the plain
	 * branch.
	 */
	private void startBaseOrderTask(final String proxyMessage) {
		boolean isCardOrder = OrderTask.isCardPayment(params);
		boolean isCardPayment = isCardPayment();
		if (isCardOrder && isCardPayment) {
			if (activity.getTransactionId() == null) {

				// No transaction id yet: creating the order succeeds into the card payment screen
				// with the total, proxy message, params and new order id. A failure shows the
				// message and enables the send view again.
				final OrderReceiver orderReceiver = new OrderReceiver(activity) {
					@Override
					public void onSuccess(OrderResponse result) {
						long order_id = result.getOrder_id();
						activity.showCardPaymentFragment(getPriceWithDelivery(), proxyMessage, params, order_id);
					}

					@Override
					public void onFailure(String message) {
						AlrafenUtils.showToastMsg(activity, message);
						sendOrderTextView.setEnabled(true);
					};
				};
				final OrderTask orderTask = new OrderTask(activity, orderReceiver, R.string.loading);
				orderTask.fillJsonItems("" + activity.getShopResponse().getInfo().getId(), params, activity
						.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(), activity
						.getShopResponse().getInfo().getSid());
				orderReceiver.setOrder(orderTask.getOrderData());
				orderTask.execute();
			} else {
				// если оплата картой, платеж прошел и пришел callback
				// отправляем запрос на доставку
				OrderUpdateReceiver receiver = new OrderUpdateReceiver(activity) {
					@Override
					public void onSuccess(OrderUpdateResponse result) {
						String success = activity.getOrderResponse().getSuccess();
						if (proxyMessage != null && !proxyMessage.isEmpty()) {
							success += "\n\n" + proxyMessage;
							sendOrderTextView.setEnabled(true);
						}
						result.setSuccess(success);
						result.setOrder_id(activity.getOrderResponse().getOrder_id());
						super.onSuccess(result);
					}
				};
				OrderUpdateTask orderUpdateTask = new OrderUpdateTask(activity, receiver, R.string.loading);
				// Sends the shop sid, the stored order id and the transaction id from the
				// returning payment.
				orderUpdateTask.fillJsonItems(activity.getShopResponse().getInfo().getSid(),
						"" + activity.getOrderResponse().getOrder_id(), activity.getTransactionId());
				orderUpdateTask.execute();
			}
		} else {

			final OrderReceiver orderReceiver = new OrderReceiver(activity);
			final OrderTask orderTask = new OrderTask(activity, orderReceiver, R.string.loading);
			try {
				orderTask.fillJsonItems("" + activity.getShopResponse().getInfo().getId(), params,
						activity.getBasketData(), AlrafenModel.getInstance().getInitResponse().getStamp(), activity
								.getShopResponse().getInfo().getSid());
				orderReceiver.setOrder(orderTask.getOrderData());
				orderTask.execute();
			} catch (NullPointerException e) {
				Toast.makeText(activity, activity.getString(R.string.error_order_id), Toast.LENGTH_LONG).show();
				sendOrderTextView.setEnabled(true);
			}
		}
		// Cleared after every branch so a later onStart does not resend. The update task has
		// already taken the id in fillJsonItems.
		activity.setTransactionId(null);
	}

	/**
	 * waitLoadingView must exist here. The reload runs only while getSherlockActivity is non-null,
	 * and its result comes back through onUpdateSuccess or onUpdateFailed because the receiver
	 * gets this fragment.
	 */
	public void startRefreshInfo() {
		waitLoadingView.startLoadingAnimation();
		final UpdateShopReceiver receiver = new UpdateShopReceiver(activity, this);
		if(getSherlockActivity() != null){
		final ShopTask shopTask = new ShopTask(getSherlockActivity(), receiver, R.string.loading,
				shopSidProvider.getShopSidValue(), activity.getShopId(), 0, false);
		shopTask.execute();
		}
	}

	@Override
	public void onUpdateSuccess() {
		waitLoadingView.stopLoadingAnimation();
		updateViews();
	}

	@Override
	public void onUpdateFailed() {
		waitLoadingView.stopLoadingAnimation();
	}
	
	private RequestQueue queue;
	private JsonObjectRequest saveLocation;
	/**
	 * The request object is turned into a JSON string by Gson and then into a JSONObject. If that
	 * parse throws, jo stays null and nothing is sent. A new queue is created on each call, and
	 * the tag lets onStop cancel the request.
	 */
	private void saveWebClientLocation() {
		Double lat = AlrafenModel.getInstance().getLattitude();
		Double lng = AlrafenModel.getInstance().getLongitude();
		// -1 marks an unknown location
		if(lat == -1.0 || lng == -1.0){
			return;
		}
		SaveLocationRequest request = new SaveLocationRequest(AlrafenModel.getInstance().stamp,
				lat, lng);	
		JSONObject jo = null;
		Gson gson = new Gson();
		try {
			jo = new JSONObject(gson.toJson(request, SaveLocationRequest.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jo != null){
			queue = Volley.newRequestQueue(getActivity());
			waitLoadingView.startLoadingAnimation();
			saveLocation = new JsonObjectRequest(Method.POST, "https://delivery.example/api/saveWebClientLocation", jo,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							waitLoadingView.stopLoadingAnimation();
							// A non-null response starts a shop reload, which rebuilds the form
							// through onUpdateSuccess.
							if (response != null) {
									startRefreshInfo();
							}							
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The toast and animation stop run only while the fragment is still
							// attached.
							if(getActivity() != null){
							waitLoadingView.stopLoadingAnimation();
							Toast.makeText(getActivity(), getString(R.string.error_unknow), Toast.LENGTH_SHORT)
							.show();
							}
							
						}
					});
			saveLocation.setTag(REQUEST_SAVE_LOCATION);
			queue.add(saveLocation);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(queue != null){
			queue.cancelAll(REQUEST_SAVE_LOCATION);
			queue.stop();
		}
	}
}
