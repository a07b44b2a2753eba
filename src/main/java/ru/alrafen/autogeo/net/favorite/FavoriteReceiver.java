/*
 * Stores the favorites result in the shared AlrafenModel singleton. If a DetailFragment has been
 * attached through setFragment, it then asks that fragment to redraw. Success stores the result
 * and failure stores null, and both paths then refresh the fragment, so the screen follows the
 * model's current state.
 */
package ru.alrafen.autogeo.net.favorite;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.net.NetConstants;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.fragments.DetailFragment;

/**
 * <code><pre>
 * CLASS:
 *  Получает логический объект с данными ответа и передает ею основной нити приложения.
 *
 * RESPONSIBILITIES:
 *
 * PRINCIPLES:
 *
 * </pre></code>
 */
public class FavoriteReceiver <T extends FavoriteResponse>  extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Stays null until setFragment is called; both callbacks skip the view refresh while it is
     * null.
     */
    private DetailFragment fragment;

    public FavoriteReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {

        AppLog.d("alrafen", "onSuccess (PopularReceiver)");
        AlrafenModel.getInstance().setFavoriteResponse(result);
        if (this.fragment != null) {
            this.fragment.updateViews();
        }

    }

    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("alrafen", "onFailure (PopularReceiver)");
        // The base onFailure is not called here, so on failure the only effects are the model
        // update and the view refresh.
        AlrafenModel.getInstance().setFavoriteResponse(null);
        if (this.fragment != null) {
            this.fragment.updateViews();
        }
    }
}
