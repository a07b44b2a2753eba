/*
 * Stores a successful categories reply in the AlrafenModel singleton and redraws the
 * DetailFragment, if one was given through setFragment. On failure the base handling runs, and
 * then the fragment is still redrawn.
 */
package ru.alrafen.autogeo.net.categories;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.ui.fragments.DetailFragment;

/**
 * Сохраняет полученные разделы в модели и перерисовывает экран, который их показывает.
 */
public class CategoriesReceiver<T extends CategoriesResponse> extends CommonResultReceiver<T> {

    /**
     * Not final and may stay null: it is set after construction, and until then results only reach
     * the model.
     */
    private DetailFragment fragment;

    public CategoriesReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AlrafenModel.getInstance().setCategoriesResponse(result);
        if (fragment != null) {
            fragment.updateViews();
        }
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        if (fragment != null) {
            fragment.updateViews();
        }
    }
}
