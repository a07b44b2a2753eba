/*
 * Fetches a shop's news in the background. The constructor puts the request parameters on its own
 * NewsConnection. doInBackground opens that connection with a NewsReader and sends a GET to the
 * news path. The result, or null with an error message set, goes back through LoadingTask to the
 * NewsReceiver.
 */
package ru.ellenia.in.net.news;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Loads a shop's news: the one item newsId names, or all of them when newsId is null.
 */
public class NewsTask extends LoadingTask<NewsResponse> implements NetConstants {

    private final Context context;
    private final NewsConnection connection;

    public NewsTask(Context context, NewsReceiver receiver, int messageId, String sid, String newsId) {
        // The base class keeps only a weak reference, while the field below holds the context
        // strongly for the error string.
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new NewsConnection();
        connection.setParam("sid", sid);
        if (newsId != null) {
            connection.setParam("id", newsId);
        }
    }

    @Override
    protected NewsResponse doInBackground(Params... params) {
        // Each run makes a new reader and an empty NewsResponse, whose only use is to supply the
        // class to parse into.
        return doTask(new NewsReader(), connection, new NewsResponse());
    }

    /**
     * Returns null on any failure, with the error message left for the receiver.
     */
    protected NewsResponse doTask(NewsReader reader, NewsConnection connection, NewsResponse result) {
        try {
            // open must run before request, because request only sends the parameters already set.
            connection.open(reader, "delivery.example", "GET", false);
            return connection.request("/user/api/news", result);
        } catch (NetworkException e) {
            // A network failure gets the localized generic message; any other exception passes on
            // its own message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("delivery", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("delivery", e.getMessage());
        }
        return null;
    }
}
