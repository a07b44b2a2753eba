// Stand-in for the third-party igor.shutrov LoadingView spinner, which is not available from any
// registry. Written from the app's callers.
package igor.shutrov;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that spins while something is loading. Starting the animation shows the view,
 * stopping it hides the view (GONE).
 */
public class LoadingView extends ImageView {

    private static final long ROTATION_MS = 1000;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void startLoadingAnimation() {
        setVisibility(VISIBLE);
        Animation running = getAnimation();
        if (running != null && running.hasStarted() && !running.hasEnded()) {
            // Already spinning (for example a list row bound again): keep the current rotation.
            return;
        }
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_MS);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        startAnimation(rotation);
    }

    public void stopLoadingAnimation() {
        clearAnimation();
        setVisibility(GONE);
    }
}
