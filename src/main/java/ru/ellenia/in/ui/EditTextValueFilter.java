package ru.ellenia.in.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole text after it is a whole number from min to max. Deleting
 * is always accepted, so the field can be emptied.
 */
public class EditTextValueFilter implements InputFilter {

	private final int min;
	private final int max;

	public EditTextValueFilter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try {
			long value = Long.parseLong(result);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// not a number: rejected below
		}
		return "";
	}
}
