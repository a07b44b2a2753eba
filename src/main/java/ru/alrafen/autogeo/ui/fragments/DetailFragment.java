package ru.alrafen.autogeo.ui.fragments;

import android.app.AlertDialog;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * <code><pre>
 * CLASS:
 *  Базовый фрагмент экранов каталога.
 *
 * RESPONSIBILITIES:
 *  Перерисовывает экран по приходу данных (updateViews) и показывает сообщения об ошибках.
 * </pre></code>
 */
public class DetailFragment extends SherlockFragment {

    /** Нужно ли предложить повторить загрузку; экран сбрасывает флаг при каждом показе. */
    boolean needShowRepeat;

    /** Перерисовывает экран по данным, которые сейчас есть. */
    public void updateViews() {
    }

    /** Показывает сообщение с заголовком и кнопкой OK, пока фрагмент на экране. */
    public void CreateDialog(String title, String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
