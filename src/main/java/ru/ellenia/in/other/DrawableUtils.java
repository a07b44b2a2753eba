package ru.ellenia.in.other;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Drawables tinted with the shop's colour.
 */
public class DrawableUtils {

	private DrawableUtils() {
	}

	/**
	 * A copy of the drawable with the colour filter, so the shared resource stays untinted. The
	 * copy keeps its class: a &lt;selector&gt; stays a StateListDrawable, and all its states are
	 * tinted.
	 */
	public static Drawable getFilteredDrawable(int drawableRes, int color, PorterDuff.Mode mode, Context context) {
		Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
		return drawable;
	}
}
