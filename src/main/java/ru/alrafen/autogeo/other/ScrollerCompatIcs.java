package ru.alrafen.autogeo.other;

import android.annotation.TargetApi;
import android.widget.Scroller;

/**
 * Scroller.getCurrVelocity exists only from API 14, so callers must check the SDK level before
 * calling.
 */
class ScrollerCompatIcs {
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
