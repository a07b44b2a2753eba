/*
 * Sends one text to the server in the background as a GET to "/user/api/store_text", using a
 * StoreConnection read by a StoreReader. A NetworkException sets the localized network-error
 * message and any other exception sets its own message. In both cases doInBackground returns null,
 * and onPostExecute passes the result on unchanged to LoadingTask.
 */
package ru.ellenia.in.net.store;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

public class StoreTask extends LoadingTask<StoreResponse> implements NetConstants {

	private final Context context;
	private final StoreConnection connection;
	public final StoreReceiver receiver;
	public final int messageId;

	public StoreTask(Context context, StoreReceiver receiver, int messageId, String text) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		connection = new StoreConnection();
		// The connection is private and set up only here, so each task carries the one text it was
		// built with.
		connection.setParam("text", text);
	}

	@Override
	protected void onPreExecute() {
		// Unlike ShopTask, the base loading step always runs.
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(StoreResponse result) {
		super.onPostExecute(result);
	}

	@Override
	protected StoreResponse doInBackground(Params... params) {
		return doTask(new StoreReader(), connection, new StoreResponse());
	}

	protected StoreResponse doTask(StoreReader reader, StoreConnection connection,
			StoreResponse result) {
		if (connection != null) {
			try {
				connection.open(reader, "delivery.example", "GET", false);
				return connection.request("/user/api/store_text", result);
			} catch (NetworkException e) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("delivery", e.getMessage());
			} catch (Exception e) {
				// getMessage may return null for an exception without a message, and that null is
				// what setErrorMsg receives.
				setErrorMsg(e.getMessage());
				AppLog.e("delivery", e.getMessage());
			}
		}
		return null;
	}

}
