/*
 * Takes a shop response loaded in the background and records it on the main activity without
 * refreshing any fragments or tabs. On success it stores the response on the activity, caches its
 * JSON text in a file, and saves its last-update value in preferences. On failure it shows an
 * error dialog whose OK button finishes the activity.
 */
package ru.ellenia.in.net.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.AlrafenUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

public class ShopBackgroundReceiver<T extends ShopResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;

	public ShopBackgroundReceiver(@NotNull Context context) {
		super(context);
		// The cast needs the context to be a MainActivity; any other Context throws
		// ClassCastException when the receiver is constructed.
		activity = (MainActivity) context;
	}

	@Override
	public void onSuccess(T result) {
		AppLog.d("delivery", "ShopBackgroundReceiver (onSuccess)");
		activity.setShopResponse(result);
		// The file name is "shop.json_" plus the shop sid, the same path ShopTask reads back when
		// a request returns nothing.
		AlrafenUtils.writeTextFile(activity.getFullJSONPath("shop.json_" + activity.getShopSid()), result.getJsonString());
		// The last-update value is stored under the activity's current shop id.
		activity.getPreferences().setLastUpdate(result.getLast_update(), activity.getShopId());
	}

	@Override
	public void onFailure(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
