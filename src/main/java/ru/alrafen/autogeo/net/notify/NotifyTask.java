package ru.alrafen.autogeo.net.notify;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.settings.PreferenceSettings;

import java.lang.ref.WeakReference;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;

/**
 * Запрашивает у сервера уведомления для штампа установки и магазинов, на которые подписан
 * пользователь (список "PUSH_LIST" в настройках: sid через запятую).
 */
public class NotifyTask extends LoadingTask<NotifyResponse> implements NetConstants {

    /** Settings key of the push list, the sids separated by commas. */
    public static final String PUSH_LIST = "PUSH_LIST";

    private final Context context;

    public NotifyTask(Context context, final NotifyReceiver receiver, final int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
    }

    @Override
    protected NotifyResponse doInBackground(Params... params) {
        NotifyConnection connection = new NotifyConnection();
        // Read here, since after boot or an alarm no activity may have loaded the stamp.
        String stamp = AlrafenModel.getInstance().forceGetStamp(context);
        if (stamp != null) {
            connection.setParam("stamp", stamp);
        }
        connection.setParam("sids", new PreferenceSettings(context).getString(PUSH_LIST));
        connection.setParam("owner", "test");
        try {
            connection.open(new NotifyReader(), "catalog-server.example", "GET", false);
            return connection.request("/user/api/notify", new NotifyResponse());
        } catch (NetworkException e) {
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }
        return null;
    }
}
