package ru.ellenia.in.adapters;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ItemsFragment;

/**
 * Base of the shop's item lists: the loaded items, the shop activity with its items fragment
 * (which loads further pages), the layout of one item and the shop's colour.
 */
public abstract class ItemsBaseAdapter extends BaseAdapter {

	MainActivity activity;
	ItemsResponse.Item[] itms;
	LayoutInflater mInflater;
	int layoutItem;
	ItemsFragment itemsFragment;
	int selectColor;

	public ItemsBaseAdapter(MainActivity activity, int layoutItem, ItemsResponse.Item[] itms) {
		this.activity = activity;
		this.layoutItem = layoutItem;
		this.itms = itms;
		mInflater = LayoutInflater.from(activity);
		itemsFragment = activity.getItemsFragment();
		selectColor = activity.getButtonColor();
	}

	/** The loaded item at that index (not a row). */
	@Override
	public Object getItem(int position) {
		return itms[position];
	}
}
