/*
 * Contract for fragments holding a CategoriesResponse, adding its getter and setter to
 * UpdatedBaseFragment.
 */
package ru.alrafen.autogeo.ui.fragments;

import ru.ellenia.in.ui.fragments.UpdatedBaseFragment;
import ru.alrafen.autogeo.net.categories.CategoriesResponse;

public interface CategoriesBaseFragment extends UpdatedBaseFragment {

    CategoriesResponse getCategoriesResponse();

    void setCategoriesResponse(CategoriesResponse categoriesResponse);
}
