/*
 * Runs a text search for companies in the background and delivers the result to the receiver
 * passed in. Both constructors set the search term, sort, the model's stamp and owner, and the
 * second also narrows the search with a scope. doInBackground hands a fresh reader and response to
 * doTask, which adds the country and coordinates and sends a GET to /user/api/companies. Unlike
 * the category tasks, it starts no loading animation and sends no paging parameters.
 */
package ru.alrafen.autogeo.net.categories.delivery;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.net.categories.ShopSearchCategory;
import ru.alrafen.autogeo.net.categories.ShopSearchCategoryConnection;
import ru.alrafen.autogeo.net.categories.ShopSearchCategoryReader;
import ru.alrafen.autogeo.net.categories.ShopSearchCategoryReceiver;
import ru.alrafen.autogeo.net.categories.ShopSearchCategoryResponse;
import ru.alrafen.autogeo.net.country.Country;
import ru.alrafen.autogeo.other.AlrafenModel;

public class SearchDeliveryTask extends LoadingTask<ShopSearchCategoryResponse> implements NetConstants {

    private final Context context;
    private final ShopSearchCategoryConnection connection;
    public final ShopSearchCategoryReceiver receiver;
    public final int messageId;

	/**
	 * LoadingTask holds the context weakly, while the field here holds it directly so doTask can
	 * read the network error string from its resources.
	 */
	public SearchDeliveryTask(Context context, ShopSearchCategoryReceiver receiver, int messageId, String search, String sort) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new ShopSearchCategoryConnection();

        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("term", search);
        connection.setParam("sort", sort);
        connection.setParam("owner", "test");


    }

    /**
     * Same setup as the other constructor, plus a scope parameter that limits the search.
     */
    public SearchDeliveryTask(Context context, ShopSearchCategoryReceiver receiver, int messageId, String search, String sort, String scope) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new ShopSearchCategoryConnection();
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("term", search);
        connection.setParam("sort", sort);
        connection.setParam("scope", scope);
        connection.setParam("owner", "test");


    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(ShopSearchCategoryResponse response) {
        // Null means doTask caught an exception and set the error message; either way the result
        // goes on to LoadingTask.
        if (response == null) {
            super.onPostExecute(response);
        } else {
            super.onPostExecute(response);
        }

    }

    @Override
    protected ShopSearchCategoryResponse doInBackground(Params... params) {
		return doTask(new ShopSearchCategoryReader(), connection, new ShopSearchCategoryResponse());
	}

	/**
	 * Returns the request's result, s with an empty catalog array when no country is available, or
	 * null after an exception.
	 */
	protected ShopSearchCategoryResponse doTask(ShopSearchCategoryReader reader, ShopSearchCategoryConnection connection, ShopSearchCategoryResponse s) {

		ShopSearchCategoryResponse response = s;
		if (connection != null) {
			try {
                AlrafenModel.getInstance().startCountryTask();
                Country country = AlrafenModel.getInstance().getCountry();

                // Coordinates are sent whenever a country is known; this task has no switch like
                // user_location_require.
                if (country != null) {
                    connection.setParam("lat", "" + AlrafenModel.getInstance().getLattitude());
                    connection.setParam("lng", "" + AlrafenModel.getInstance().getLongitude());
                    connection.setParam("country", country.getId());

                    connection.open(reader, "shop-api.example", "GET", false);
                    response = connection.request("/user/api/companies", s);
                } else {
                    response.setCatalogs(new ShopSearchCategory[0]);
                }
                return response;
            } catch (NetworkException e) {
                // Network errors map to the localized string, and other exceptions pass their own
                // message, which getMessage may return as null.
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
