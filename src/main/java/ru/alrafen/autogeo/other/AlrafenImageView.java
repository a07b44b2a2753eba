package ru.alrafen.autogeo.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image view of the shop's screens. As a wait image it spins while something is loading.
 */
public class AlrafenImageView extends ImageView {

	private static final long ROTATION_MS = 1000;

	public AlrafenImageView(Context context) {
		super(context);
	}

	public AlrafenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlrafenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Spins the image about its centre: until stopWaitAnimation when repeat is true, one turn
	 * otherwise.
	 */
	public void startWaitAnimation(boolean repeat) {
		RotateAnimation rotation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(ROTATION_MS);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(repeat ? Animation.INFINITE : 0);
		startAnimation(rotation);
	}

	public void stopWaitAnimation() {
		clearAnimation();
	}
}
