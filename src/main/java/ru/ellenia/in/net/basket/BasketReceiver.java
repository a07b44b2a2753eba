package ru.ellenia.in.net.basket;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.fragments.BasketFragment;

/**
 * Hands the basket's current item data to the basket screen. On a failure the screen is drawn
 * from the data it already has.
 */
public class BasketReceiver<T extends BasketFragment> extends CommonResultReceiver<BasketResponse> {

	private T fragment;

	public BasketReceiver(@NotNull Context context) {
		super(context);
	}

	public void setFragment(T fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(BasketResponse result) {
		if (fragment != null && fragment.getActivity() != null) {
			fragment.setItemsResponse(result);
		}
	}

	@Override
	public void onFailure(String message) {
		super.onFailure(message);
		if (fragment != null && fragment.getActivity() != null) {
			fragment.setItemsResponse(null);
		}
	}
}
