/*
 * Requests the init path in the background and returns an InitResponse, or null on failure. Unlike
 * the about and categories tasks, it builds its connection inside doInBackground, so each run
 * starts with a fresh parameter set.
 */
package ru.alrafen.autogeo.net.init;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Запрашивает у сервера новый штамп установки.
 */
public class InitTask extends LoadingTask<InitResponse> implements NetConstants {

    private final Context context;

    public InitTask(Context context, final InitReceiver receiver, final int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
    }

    @Override
    protected InitResponse doInBackground(Params... params) {
        // A new connection per run, so parameters from an earlier run are not carried over.
        InitConnection connection = new InitConnection();
        connection.setParam("owner", "test");
        try {
            connection.open(new InitReader(), "catalog-server.example", "GET", false);
            return connection.request("/user/api/init", new InitResponse());
        } catch (NetworkException e) {
            // Network errors set the localized network_error text; other exceptions set their own
            // message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }
        return null;
    }
}
