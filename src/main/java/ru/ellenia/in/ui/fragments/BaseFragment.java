package ru.ellenia.in.ui.fragments;

import com.actionbarsherlock.app.SherlockFragment;

import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Базовый фрагмент магазина.
 *
 * RESPONSIBILITIES:
 *  Хранит активность магазина, в которой показан фрагмент (её задаёт сам фрагмент).
 * </pre></code>
 */
public class BaseFragment extends SherlockFragment {

    MainActivity activity;
}
