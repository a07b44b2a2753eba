package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lid.android.commons.auth.Params;

import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.adapters.Items2TileAdapter;
import ru.ellenia.in.net.items.ItemsReceiver;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.items.ItemsTask;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Каталог товаров магазина (вкладка 1).
 *
 * RESPONSIBILITIES:
 *  Загружает товары страницами по 10 и показывает их плитками по две в ряд; ищет товары по
 *  строке поиска и сортирует их в выбранном порядке; показывает выбранный товар.
 * </pre></code>
 */
public class ItemsFragment extends BaseFragment {

	/** The Preferences sort code of each choice of R.array.item_sorts. */
	private static final int[] SORTS = {10, 0, 1, 2, 3};
	private static final String LIMIT = "10";

	private String offset = "0";
	private String term = "";
	private ItemsTask task;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.items_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.itemsListView);

		final TextView searchEditText = (TextView) view.findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// An empty term goes back to the whole catalogue.
				term = v.getText().toString().trim();
				reload();
				return true;
			}
		});

		Spinner sortSpinner = (Spinner) view.findViewById(R.id.sortSpinner);
		sortSpinner.setAdapter(ArrayAdapter.createFromResource(activity, R.array.item_sorts,
				android.R.layout.simple_spinner_dropdown_item));
		for (int i = 0; i < SORTS.length; i++) {
			if (SORTS[i] == activity.getPreferences().getSort()) {
				sortSpinner.setSelection(i);
			}
		}
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports the choice it starts with: only a new one reloads.
				if (SORTS[position] != activity.getPreferences().getSort()) {
					activity.getPreferences().setSort(SORTS[position]);
					reload();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (activity.getItemsResponse() == null) {
			reload();
		} else {
			updateItems(false);
		}
		return view;
	}

	/** Loads the first page of the catalogue, or of the search when there is a term. */
	private void reload() {
		int sort = activity.getPreferences().getSort();
		setOffset("0");
		if (term.isEmpty()) {
			startItemsTask(activity.getItemId(), getOffset(), LIMIT, sortOf(sort), orderOf(sort), true,
					activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
		} else {
			startSearchItemsTask(term, sortOf(sort), orderOf(sort), true);
		}
	}

	/** The sort field of a sort code: 0 and 2 name, 10 none, others price. */
	private static String sortOf(int sort) {
		return sort == 10 ? null : (sort == 0 || sort == 2) ? "name" : "price";
	}

	/** The order of a sort code: 0 and 1 ascending, 10 none, others descending. */
	private static String orderOf(int sort) {
		return sort == 10 ? null : (sort == 0 || sort == 1) ? "asc" : "desc";
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getOffset() {
		return offset;
	}

	/** The search term; empty while the catalogue shows a group. */
	public String getTerm() {
		return term;
	}

	/**
	 * Loads a page of group itemId from offset; offset 0 replaces the shown items, another
	 * offset adds the page to them. showLoading shows the progress dialog.
	 */
	public void startItemsTask(String itemId, String offset, String limit, String sort, String order,
			boolean showLoading, String priceStart, String priceEnd, List<String> paramFilters) {
		start(itemId, null, offset, limit, sort, order, showLoading, priceStart, priceEnd, paramFilters);
	}

	/** Loads a page of the items found by term, from the offset set last. */
	public void startSearchItemsTask(String term, String sort, String order, boolean showLoading) {
		this.term = term;
		start(null, term, getOffset(), LIMIT, sort, order, showLoading, null, null, null);
	}

	private void start(String itemId, String term, String offset, String limit, String sort, String order,
			boolean showLoading, String priceStart, String priceEnd, List<String> paramFilters) {
		// While a page loads, a list row bound again asks for a page once more: that waits for
		// the redraw. A first page (a new search or sort) replaces the one loading.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			if (!"0".equals(offset)) {
				return;
			}
			task.cancel(true);
		}
		task = new ItemsTask(activity, new ItemsReceiver<ItemsResponse>(activity, offset),
				showLoading ? R.string.loading : 0, activity.getShopSid(), itemId, term, offset, limit,
				sort, order, priceStart, priceEnd, paramFilters);
		task.execute(new Params[0]);
	}

	/** Shows the activity's items; keepPosition keeps the list where it was scrolled to. */
	public void updateItems(boolean keepPosition) {
		if (listView == null) {
			return;
		}
		int position = keepPosition ? listView.getFirstVisiblePosition() : 0;
		listView.setAdapter(new Items2TileAdapter(activity, R.layout.catalog_tile_item,
				activity.getItemsResponse().getItems()) {
			@Override
			public void openItem(int position, ItemsResponse.Item item) {
				showItem(item);
			}
		});
		listView.setSelection(position);
	}

	/** Shows the item's name, photo and price. */
	private void showItem(ItemsResponse.Item item) {
		ImageView photo = new ImageView(activity);
		photo.setAdjustViewBounds(true);
		photo.setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
		if (item.getPhotos().length > 0) {
			AlrafenModel.getInstance().displayImage(item.getPhotos()[0].getSmall_url(), photo);
		}
		String price;
		if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
			price = getString(R.string.by_request);
		} else if (item.getIs_loyalty_product() == 1) {
			price = item.getPrice() + " " + getString(R.string.points);
		} else {
			price = activity.getPriceString(item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice());
		}
		new AlertDialog.Builder(activity)
				.setTitle(item.getName())
				.setMessage(price)
				.setView(photo)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}
}
