/*
 * Loads the About data in the background. onPreExecute starts the fragment's loading animation,
 * and doInBackground opens a connection and requests the about path. The result or error goes with
 * the AboutReceiver passed to the base class, and that receiver stops the animation. The base
 * class receives the context wrapped in a WeakReference, but this class also keeps a strong
 * reference to read error strings.
 */
package ru.alrafen.autogeo.net.about;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.ui.fragments.AboutFragment;

/**
 * Запрашивает у сервера данные экрана "О программе"; пока идет запрос, крутится индикатор экрана.
 */
public class AboutTask extends LoadingTask<AboutResponse> implements NetConstants {

    private final Context context;
    private final AboutFragment fragment;
    private final AboutConnection connection;

    public AboutTask(Context context, AboutFragment fragment, AboutReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        this.fragment = fragment;
        connection = new AboutConnection();
        // Set once in the constructor, so every request this task sends carries the owner
        // parameter.
        connection.setParam("owner", "test");
    }

    @Override
    protected void onPreExecute() {
        fragment.getWaitLoadingView().startLoadingAnimation();
    }

    @Override
    protected AboutResponse doInBackground(Params... params) {
        try {
            connection.open(new AboutReader(), "catalog-server.example", "GET", false);
            // The new AboutResponse only names the type to decode; the returned object is the
            // decoded reply.
            return connection.request("/user/api/about", new AboutResponse());
        } catch (NetworkException e) {
            // Network failures get the localized network_error text instead of the raw exception
            // message.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }
        // Reached only after an exception; by then setErrorMsg has already recorded the message
        // that goes with this null.
        return null;
    }
}
