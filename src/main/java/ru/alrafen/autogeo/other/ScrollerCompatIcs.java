/*
 * Passes Scroller.getCurrVelocity through, marked for API 14, so callers must check the release
 * before calling it.
 */
package ru.alrafen.autogeo.other;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
