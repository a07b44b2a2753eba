package ru.ellenia.in.ui.fragments;

/**
 * Общий тип фрагментов, которые перерисовываются по приходу новых данных.
 */
public interface UpdatedBaseFragment {
}
