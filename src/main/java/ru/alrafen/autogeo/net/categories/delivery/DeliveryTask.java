/*
 * Loads the companies of one category in the background and hands the result to the receiver given
 * at construction. The constructor sets the query parameters other than location and country: the
 * category id as main_scope, the sort keys, the filters, and a fixed first page of up to 100
 * entries. doInBackground then runs doTask, which adds the country and, while
 * user_location_require is 1, the device coordinates, and sends a GET to /user/api/companies.
 * onPreExecute starts the fragment's loading animation, so the fragment must supply a wait-loading
 * view when the task runs.
 */
package ru.alrafen.autogeo.net.categories.delivery;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.categories.Category;
import ru.alrafen.autogeo.net.categories.ShopCategory;
import ru.alrafen.autogeo.net.categories.ShopCategoryConnection;
import ru.alrafen.autogeo.net.categories.ShopCategoryReader;
import ru.alrafen.autogeo.net.categories.ShopCategoryReceiver;
import ru.alrafen.autogeo.net.categories.ShopCategoryResponse;
import ru.alrafen.autogeo.net.country.Country;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.fragments.ShopCategoryFragment;

public class DeliveryTask extends LoadingTask<ShopCategoryResponse> implements NetConstants {

	private String offset;
	private String scope;
	/**
	 * Checked in doTask; it is never reassigned in this class, so lat and lng go out with each
	 * request that has a country.
	 */
	private int user_location_require = 1;

	private final Context context;
	private final ShopCategoryConnection connection;

	private int allow_choose_shipping_type = 0;//Разрешить клиенту выбирать тип доствки

	private ShopCategoryFragment fragment;

	public final ShopCategoryReceiver receiver;
	public final int messageId;

	/**
	 * The fragment's activity serves both as the weak context for LoadingTask and as the context
	 * field that doTask uses for the network error string; category and sort must not be null,
	 * since getId and isEmpty are called on them.
	 */
	public DeliveryTask(ShopCategoryFragment fragment,
					  ShopCategoryReceiver receiver,
					  int messageId,
					  Category category,
					  String cat_sort,
					  List<String> filters, String sort) {
		super(new WeakReference<Context>(fragment.getSherlockActivity()), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = fragment.getSherlockActivity();
		this.fragment = fragment;
		connection = new ShopCategoryConnection();

		connection.setParam("main_scope", "" + category.getId());

        connection.setParam("sort", cat_sort);

		setSortParams(cat_sort, sort);
		setFiltersParams(filters);

		// Paging is fixed to the first 100 entries, and nothing in this class advances offset
		// later.
		connection.setParam("offset", "0");
		connection.setParam("limit", "100");
        connection.setParam("owner", "test");
	}



	// A second sort key is appended to the value so it goes out as a repeated "sort" parameter
	private void setSortParams(String cat_sort, String sort) {
		String sort_param = cat_sort;
		// For example, cat_sort "price" with sort "name" gives "price&sort=name", while an empty
		// sort leaves just "price".
		if (!sort.isEmpty()) {
			sort_param += "&sort=" + sort;
		}
        connection.setParam("sort", sort_param);
    }

	// Filters are joined into one value so they go out as repeated "filter[]" parameters
	void setFiltersParams(List<String> filters) {
		// A null or empty list adds no filter parameter; ["a","b","c"] becomes
		// "a&filter[]=b&filter[]=c".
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

	@Override
	protected void onPreExecute() {
		fragment.getWaitLoadingView().startLoadingAnimation();
	}

	@Override
	protected void onPostExecute(ShopCategoryResponse response) {
        // A null result means doTask caught an exception and already stored an error with
        // setErrorMsg; both cases go on to LoadingTask.
        if (response == null) {
            super.onPostExecute(response);
        } else {
            super.onPostExecute(response);
        }

    }

	@Override
	protected ShopCategoryResponse doInBackground(Params... params) {
		return doTask(new ShopCategoryReader(), connection, new ShopCategoryResponse());
	}

	/**
	 * Returns what request gives back, s with an empty catalog array when no country is known, or
	 * null after any exception.
	 */
	protected ShopCategoryResponse doTask(ShopCategoryReader reader, ShopCategoryConnection connection, ShopCategoryResponse s) {

		ShopCategoryResponse response = s;
		if (connection != null) {
			try {
				// The country is read right after startCountryTask; if it is still null, no
				// request is made.
				AlrafenModel.getInstance().startCountryTask();
				Country country = AlrafenModel.getInstance().getCountry();

				if (country != null) {
					if (user_location_require == 1) {
						connection.setParam("lat", "" + AlrafenModel.getInstance().getLattitude());
						connection.setParam("lng", "" + AlrafenModel.getInstance().getLongitude());
					}
					connection.setParam("country", country.getId());

					connection.open(reader, "shop-api.example", "GET", false);
					response = connection.request("/user/api/companies", s);
				} else {
					response.setCatalogs(new ShopCategory[0]);
				}
				return response;

			} catch (NetworkException e) {
				// A network failure gets the localized network error text, while any other
				// exception passes its own message; both fall through to return null.
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("shopapp", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("shopapp", e.getMessage());
			}

		}

		return null;
	}

}
