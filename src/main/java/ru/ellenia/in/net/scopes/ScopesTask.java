/*
 * Loads the city list in the background. The constructor creates a ScopesConnection that gets no
 * parameters of its own. doInBackground opens it with a ScopesReader and sends a GET to the scopes
 * path. The result, or null with an error message set, returns through LoadingTask to the
 * ScopesReceiver.
 */
package ru.ellenia.in.net.scopes;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Loads the cities whose shops the user can choose.
 */
public class ScopesTask extends LoadingTask<ScopesResponse> implements NetConstants {

    private final Context context;
    private final ScopesConnection connection;

    /**
     * Unlike NewsTask, no parameters are set, so the request carries only what the connection's
     * DefaultParams already hold.
     */
    public ScopesTask(Context context, ScopesReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new ScopesConnection();
    }

    @Override
    protected ScopesResponse doInBackground(Params... params) {
        // Each run makes a new reader and an empty ScopesResponse, which supplies only the class
        // to parse into.
        return doTask(new ScopesReader(), connection, new ScopesResponse());
    }

    /**
     * Returns null on any failure, with the error message left for the receiver.
     */
    protected ScopesResponse doTask(ScopesReader reader, ScopesConnection connection, ScopesResponse result) {
        try {
            connection.open(reader, "delivery.example", "GET", false);
            return connection.request("/user/api/scopes", result);
        } catch (NetworkException e) {
            // A network failure gets the localized generic message; any other exception passes its
            // own message, possibly null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("delivery", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("delivery", e.getMessage());
        }
        return null;
    }
}
