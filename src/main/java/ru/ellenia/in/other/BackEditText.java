package ru.ellenia.in.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener about the back key pressed while the keyboard is open,
 * which a plain EditText never sees because the keyboard takes that key.
 */
public class BackEditText extends EditText {

	public interface KeyImeChange {
		void onKeyIme(int keyCode, KeyEvent event);
	}

	private KeyImeChange keyImeChangeListener;

	public BackEditText(Context context) {
		super(context);
	}

	public BackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKeyImeChangeListener(KeyImeChange listener) {
		keyImeChangeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyImeChangeListener != null) {
			keyImeChangeListener.onKeyIme(keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
