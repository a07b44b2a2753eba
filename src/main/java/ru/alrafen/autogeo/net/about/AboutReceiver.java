/*
 * Hands the outcome of the About request to AboutFragment: the response on success, the error
 * message on failure. In both cases show stops the fragment's loading animation and redraws it.
 */
package ru.alrafen.autogeo.net.about;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.ui.fragments.AboutFragment;

/**
 * Передает данные (или текст ошибки) экрану "О программе" и перерисовывает его; без данных экран
 * показывает диалог о проблеме.
 */
public class AboutReceiver extends CommonResultReceiver<AboutResponse> {

    private final AboutFragment fragment;

    public AboutReceiver(@NotNull Context context, AboutFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AboutResponse result) {
        fragment.setAboutResponse(result);
        show();
    }

    @Override
    public void onFailure(String message) {
        fragment.setError(message);
        show();
    }

    private void show() {
        fragment.getWaitLoadingView().stopLoadingAnimation();
        // Views are redrawn only while the fragment is attached; otherwise the result is still
        // stored on the fragment by the call above.
        if (fragment.isAdded()) {
            fragment.updateViews();
        }
    }
}
