package ru.alrafen.autogeo.net.country;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;

/**
 * <code><pre>
 * CLASS:
 *  Инициирует сетевые запросы, организует получение ответа от сервера и его обработку.
 *
 * RESPONSIBILITIES:
 *
 * PRINCIPLES:
 *
 * </pre></code>
 */
public class CountryTask extends LoadingTask<CountryResponse> implements NetConstants {

    public final int messageId;
    public final CountryReceiver receiver;
    private final CountryConnection connection;
    private final Context context;

    /**
     * Конструктор класса.
     *
     * @param context   текущий Context.
     * @param receiver  объект типа CountryReceiver.
     * @param messageId сообщение-идентификатор ошибки сети.
     */
    public CountryTask(Context context, final CountryReceiver receiver
            , final int messageId) {
        // The base task gets the context only through a weak reference. The context field below is
        // used for resource strings in doTask.
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new CountryConnection();
        // Every country request carries owner=test as a parameter.
        connection.setParam("owner", "test");
    }

    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(CountryResponse response) {

        if (response == null) {

            super.onPostExecute(response);
        } else {
            super.onPostExecute(response);
        }
    }

    @Override
    protected CountryResponse doInBackground(Params... params) {
        // A fresh reader and an empty response are made on each run. The response object only
        // supplies the class to parse into.
        return doTask(new CountryReader(), connection, new CountryResponse());
    }

    /**
     * Метод реализует сетевой запрос на получение списка стран.
     *
     * @param reader объект типа CountryReader.
     * @param connection  объект типа CountryConnection.
     * @param response    объект типа CountryResponse.
     * @return CountryResponse объект, содержащий в себе логическое представление ответа от сервера.
     */
    protected CountryResponse doTask(final CountryReader reader
            , final CountryConnection connection, final CountryResponse response) {

        // A null connection gives null, the same result as a failed request.
        if (connection == null) {

            return null;
        }

        try {

            connection.open(reader, "catalog-server.example", "GET", false);
            return connection.request("/user/api/countries", response);
        } catch (NetworkException e) {
            // Network failures report the localized network_error text. Any other exception
            // reports its own message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }
        // Reached only after an exception. The error message set above is what the base task
        // reports.
        return null;
    }
}
