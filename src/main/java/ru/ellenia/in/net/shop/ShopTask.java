/*
 * Loads shop data in the background with a GET to "/user/api/shop", sending sid or id and an
 * optional last_update. When no response comes back, onPostExecute falls back to the JSON the
 * receivers cached under "shop.json_" plus the shop sid. On a 304 it reads that file directly;
 * with a 2xx status it uses the file only if it exists and is non-empty. Whatever result remains
 * goes to LoadingTask's onPostExecute.
 */
package ru.ellenia.in.net.shop;

import android.app.ProgressDialog;
import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;

import java.io.File;
import java.lang.ref.WeakReference;

import ru.ellenia.in.other.AlrafenUtils;
import ru.ellenia.in.other.ShopSidProvider;
import ru.ellenia.in.ui.CommonActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

public class ShopTask extends LoadingTask<ShopResponse> implements NetConstants {

	private final Context context;
	private final ShopConnection connection;
	public final CommonResultReceiver receiver;
	private final boolean showLoading;
	public final int messageId;
	private ProgressDialog dialog;
	/**
	 * Starts at 200 and changes only when NotModifiedException is caught, so a null result after a
	 * NetworkException still counts as 2xx and can be served from the cache.
	 */
	private int statusCode = 200;

	public ShopTask(Context context, CommonResultReceiver receiver, int messageId, String sid, String id, long lastUpdate, boolean showLoading) {
		super(new WeakReference<>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.showLoading = showLoading;
		connection = new ShopConnection((CommonActivity) context);
		// sid wins; id is sent only when sid is null, and neither is sent when both are null.
		if (sid != null) {
			connection.setParam("sid", sid);
		} else if (id != null) {
			connection.setParam("id", id);
		}
		// A lastUpdate of 0 leaves the last_update parameter out of the request.
		if (lastUpdate != 0) {
			connection.setParam("last_update", "" + lastUpdate);
		}
	}

	@Override
	protected void onPreExecute() {
		// With showLoading false the base onPreExecute does not run at all.
		if (showLoading) {
			super.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(ShopResponse result) {
		if (result == null) {
			ShopSidProvider shopSidProvider;
			CommonActivity activity;
			try {
				// A context that is not both a ShopSidProvider and a CommonActivity fails the cast
				// and the null result goes straight to the base.
				shopSidProvider = (ShopSidProvider) context;
				activity = (CommonActivity)context;
			} catch (Exception e) {
				e.printStackTrace();
				super.onPostExecute(result);
				return;
			}
			// Here the cached file is read and parsed directly.
			if (statusCode == 304) {
				ShopResponse r = new ShopResponse();
				String json = AlrafenUtils.readTextFile(activity.getFullJSONPath("shop.json_"+shopSidProvider.getShopSidValue()));
				r = r.fromJsonString(json);
				super.onPostExecute(r);
				return;
			}
			if ((statusCode >= 200) && (statusCode <= 299)) {
				// если есть полученный по другому (или этому) каналу json - читаем
				String path =activity.getFullJSONPath("shop.json_"+shopSidProvider.getShopSidValue());
				File f=new File(path);
				if(f.exists()) {
					String s = AlrafenUtils.readTextFile(path);
					// An empty file counts as having no cache, so the null result is passed on.
					if (!s.equals("")) {
						ShopResponse r = new ShopResponse();
						r = r.fromJsonString(s);
						super.onPostExecute(r);
						return;
					}
				}
			}
			super.onPostExecute(result);
		} else {
			super.onPostExecute(result);
		}
	}

	@Override
	protected ShopResponse doInBackground(Params... params) {
		return doTask(new ShopReader(), connection, new ShopResponse());
	}

	protected ShopResponse doTask(ShopReader reader, ShopConnection connection, ShopResponse result) {
		if (connection != null) {
			try {
				// The connection is opened with the reader before request sends the parameters set
				// in the constructor.
				connection.open(reader, "delivery.example", "GET", false);
				return connection.request("/user/api/shop", result);
			} catch (NotModifiedException e) {
				// Kept for onPostExecute, which runs later on the UI thread; no error message is
				// set for this case.
				statusCode = e.getStatusCode();
				AppLog.e("delivery", e.getMessage());
			} catch (NetworkException e) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("delivery", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("delivery", e.getMessage());
			}
		}
		return null;
	}

}
