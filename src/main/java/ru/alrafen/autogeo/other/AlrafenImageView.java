package ru.alrafen.autogeo.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import ru.ellenia.in.ui.BasketActivity;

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

	private String imageUrl;

	/** The address of the image; updateImage shows the bitmap kept for it. */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Shows the bitmap the basket screen's image cache holds for the image's address, if any. */
	public void updateImage() {
		if (imageUrl != null && getContext() instanceof BasketActivity) {
			BasketActivity activity = (BasketActivity) getContext();
			Bitmap bitmap = activity.getImageCache().get(activity.urlToFullImagePath(imageUrl));
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}

	/** True for a photo of a slider; the shop's screens have none, their photos are single. */
	public boolean isSlider() {
		return false;
	}

	/** Makes a slider photo as high as its width needs for the image's proportions. */
	public void updateSliderLayoutParams() {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getWidth() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setLayoutParams(params);
		}
	}
}
