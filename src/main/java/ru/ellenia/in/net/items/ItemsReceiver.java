package ru.ellenia.in.net.items;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Receiver of a page of items: the first page (offset 0) replaces the shop's items, a next page
 * is appended to them; then the items fragment redraws.
 */
public class ItemsReceiver<T extends ItemsResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;
	private final int offset;

	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException.
	 */
	public ItemsReceiver(@NotNull Context context, String offset) {
		super(context);
		activity = (MainActivity) context;
		this.offset = Integer.parseInt(offset);
	}

	@Override
	public void onSuccess(T result) {
		ItemsResponse items = activity.getItemsResponse();
		if (offset == 0 || items == null) {
			activity.setItemsResponse(result);
		} else if (offset == items.getItems().length) {
			items.append(result);
		} else {
			// A page for another list or loaded twice: the shown items stay.
			return;
		}
		activity.getItemsFragment().updateItems(offset != 0);
	}

}
