/*
 * Ends the init step of launch. On success the reply is saved in AlrafenModel with the receiver's
 * context, and then activity.openNext is called. On failure the base handling runs and openNext is
 * called too, so launch goes on whether or not a stamp arrived.
 */
package ru.alrafen.autogeo.net.init;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.other.AlrafenModel;
import ru.ellenia.in.ui.LaunchActivity;

/**
 * Сохраняет полученный штамп и продолжает запуск приложения.
 */
public class InitReceiver<T extends InitResponse> extends CommonResultReceiver<T> {

    private final LaunchActivity activity;

    public InitReceiver(@NotNull Context context, LaunchActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(T result) {
        AlrafenModel.getInstance().setInitResponse(getContext(), result);
        activity.openNext();
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        activity.openNext();
    }
}
