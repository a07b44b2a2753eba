package ru.ellenia.in.net.items;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Loads one page of a shop's items: those of a group (id) or those found by a search term,
 * sorted and filtered as asked. Null arguments are not sent.
 */
public class ItemsTask extends LoadingTask<ItemsResponse> implements NetConstants {

	private final Context context;
	private final ItemsConnection connection;
	public final ItemsReceiver receiver;
	public final int messageId;

	public ItemsTask(Context context, ItemsReceiver receiver, int messageId, String sid, String id, String term,
			String offset, String limit, String sort, String order, String priceStart, String priceEnd,
			List<String> filters) {
		super(new WeakReference<>(context), receiver, messageId);
		this.context = context;
		this.receiver = receiver;
		this.messageId = messageId;
		connection = new ItemsConnection();
		setParam("sid", sid);
		setParam("id", id);
		setParam("term", term);
		setParam("offset", offset);
		setParam("limit", limit);
		setParam("sort", sort);
		setParam("order", order);
		setParam("price_start", priceStart);
		setParam("price_end", priceEnd);
		// Filters are joined into one value so they go out as repeated "filter[]" parameters.
		if (filters != null && filters.size() > 0) {
			String s = "";
			for (int i = 0; i < filters.size(); i++) {
				if (i > 0) {
					s += "&filter[]=";
				}
				s += filters.get(i);
			}
			connection.setParam("filter[]", s);
		}
	}

	private void setParam(String name, String value) {
		if (value != null && !value.isEmpty()) {
			connection.setParam(name, value);
		}
	}

	@Override
	protected ItemsResponse doInBackground(Params... params) {
		return doTask(new ItemsReader(), connection, new ItemsResponse());
	}

	/**
	 * Returns null on any failure, with the error message left for the receiver.
	 */
	protected ItemsResponse doTask(ItemsReader reader, ItemsConnection connection, ItemsResponse result) {
		try {
			connection.open(reader, "delivery.example", "GET", false);
			return connection.request("/user/api/items", result);
		} catch (NetworkException e) {
			setErrorMsg(context.getResources().getString(R.string.network_error));
			AppLog.e("delivery", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("delivery", e.getMessage());
		}
		return null;
	}

}
