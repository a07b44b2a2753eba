package ru.alrafen.autogeo.net.notify;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.NotifyBroadcastReceiver;

/**
 * Передает каждое полученное уведомление в NotifyBroadcastReceiver для показа.
 */
public class NotifyReceiver<T extends NotifyResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final NotifyBroadcastReceiver broadcastReceiver;

    public NotifyReceiver(@NotNull Context context, NotifyBroadcastReceiver broadcastReceiver) {
        super(context);
        this.broadcastReceiver = broadcastReceiver;
    }

    @Override
    public void onSuccess(T result) {
        if (result.getNotifies() == null) {
            return;
        }
        for (NotifyResponse.Notify note : result.getNotifies()) {
            broadcastReceiver.sendNotification(note);
        }
    }

    /**
     * Only logged: the poll runs with no screen shown, and the next alarm asks again.
     */
    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("alrafen", "onFailure (NotifyReceiver): " + errorMsg);
    }
}
