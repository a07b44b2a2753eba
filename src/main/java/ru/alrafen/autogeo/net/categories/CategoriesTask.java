/*
 * Fetches the category tree in the background through a connection built in the constructor and
 * returns the decoded CategoriesResponse. The onPreExecute override is empty, so the base
 * pre-execute step does not run. Failures set an error message and return null.
 */
package ru.alrafen.autogeo.net.categories;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * Запрашивает у сервера дерево разделов каталога.
 */
public class CategoriesTask extends LoadingTask<CategoriesResponse> implements NetConstants {

    private final Context context;
    private final CategoriesConnection connection;

    public CategoriesTask(Context context, final CategoriesReceiver receiver, final int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new CategoriesConnection();
        // Set once per task, so every request it sends carries owner.
        connection.setParam("owner", "test");
    }

    /** Экран сам показывает индикатор загрузки, диалог не нужен. */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected CategoriesResponse doInBackground(Params... params) {
        try {
            connection.open(new CategoriesReader(), "catalog-server.example", "GET", false);
            return connection.request("/user/api/categories", new CategoriesResponse());
        } catch (NetworkException e) {
            // Network errors use a resource string; any other exception passes its own message,
            // which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }
        // Reached only after a caught exception, with the error message already set.
        return null;
    }
}
