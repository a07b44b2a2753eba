/*
 * Applies a freshly loaded shop response to the main activity and its UI. On success it updates
 * the activity state and the shop fragment and stores the response in the shared model. It then
 * opens a pending news item if there is one, caches the JSON and last-update value, adds the shop
 * to history and the push list, and applies the shop's button color. On failure an error dialog's
 * OK button calls goBack three times.
 */
package ru.ellenia.in.net.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.AlrafenUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.NotifyBroadcastReceiver;

public class ShopReceiver<T extends ShopResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;

	public ShopReceiver(@NotNull Context context) {
		super(context);
		activity = (MainActivity) context;
	}

	@Override
	public void onSuccess(T result) {
		activity.setShopResponse(result);
		activity.setSelectedTab(0);
		// Set before checkVersion and before the preferences write below, which reads getShopId
		// and so uses the id taken from this response.
		activity.setShopId("" + result.getInfo().getShop_id());
		activity.checkVersion();

		final ShopFragment shopFragment = activity.getShopFragment();
		shopFragment.setImageUrls(result);
		shopFragment.updateViews();

		activity.updateActionBar(false, false, true, true, false, false, false, false);

		AlrafenModel.getInstance().setShopResponse(result);

		// A null, empty or "0" news id means there is no news to open; any other id shows the news
		// fragment and moves to tab 2, replacing tab 0 chosen above.
		if (activity.getNewsId() != null && !activity.getNewsId().isEmpty() && !activity.getNewsId().equals("0")) {
			activity.showNewsFragment(activity.getNewsId(), true);
			activity.setSelectedTab(2);
		}
		// Same cache path as in ShopBackgroundReceiver, read back by ShopTask when a request
		// yields no response.
		AlrafenUtils.writeTextFile(activity.getFullJSONPath("shop.json_" + activity.getShopSid()), result.getJsonString());
		activity.getPreferences().setLastUpdate(result.getLast_update(), activity.getShopId());

		activity.getHistory().saveToHistory(result.getInfo().getSid(), result.getInfo().getCompany_name(),
				result.getInfo().getCompany_url(), result.getInfo().getLogotype_thumbnail());

		activity.addToPushList(result.getInfo().getSid());
		NotifyBroadcastReceiver.setAlarmManager(activity);

		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, and by
		// then every earlier step in this method has already run.
		int selectColor = Color.parseColor(result.getInfo().getParams().getButton_color());
		activity.setButtonColor(selectColor);
	}

	@Override
	public void onFailure(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.goBack();
				activity.goBack();
				activity.goBack();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
