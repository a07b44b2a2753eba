package ru.ellenia.in.net.basket;

/**
 * Told how a shop refresh ended.
 */
public interface UpdateTaskListener {

	void onUpdateSuccess();

	void onUpdateFailed();
}
