/*
 * Passes the shops of a category reply to ShopCategoryFragment through setCatalogs. On failure the
 * base handling runs first, and then setCatalogs(null) clears the list.
 */
package ru.alrafen.autogeo.net.categories;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.autogeo.ui.fragments.ShopCategoryFragment;

/**
 * Передает список компаний раздела экрану списка; при ошибке список очищается.
 */
public class ShopCategoryReceiver<T extends ShopCategoryResponse> extends CommonResultReceiver<T> {

    private final ShopCategoryFragment fragment;

    public ShopCategoryReceiver(@NotNull Context context, ShopCategoryFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        // The array goes on unchecked and may be null, which is the same value the failure path
        // passes.
        fragment.setCatalogs(result.getCatalogs());
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        fragment.setCatalogs(null);
    }
}
