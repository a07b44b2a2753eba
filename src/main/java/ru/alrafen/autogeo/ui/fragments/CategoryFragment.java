package ru.alrafen.autogeo.ui.fragments;

/**
 * Компании конечного раздела внутри AlrafenActivity: тот же список, что ShopCategoryFragment
 * (раздел задается setCategory).
 */
public class CategoryFragment extends ShopCategoryFragment {
}
