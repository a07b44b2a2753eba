package ru.ellenia.in.net.basket;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.BaseFragment;

/**
 * Receives a shop refresh made from the basket screens (T: the kind of fragment asking): the new
 * shop data replaces the basket activity's, and the listener, if any, is told.
 */
public class UpdateShopReceiver<T extends BaseFragment> extends CommonResultReceiver<ShopResponse> {

	private final BasketActivity activity;
	private final UpdateTaskListener listener;

	public UpdateShopReceiver(BasketActivity activity, UpdateTaskListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onSuccess(ShopResponse result) {
		activity.setShopResponse(result);
		if (listener != null) {
			listener.onUpdateSuccess();
		}
	}

	/** A failed refresh keeps the shop data the activity has. */
	@Override
	public void onFailure(String message) {
		AppLog.d("delivery", "UpdateShopReceiver (onFailure) " + message);
		if (listener != null) {
			listener.onUpdateFailed();
		}
	}
}
