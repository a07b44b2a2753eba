/*
 * A RecyclerView whose focus collection, touch handling, touch interception and horizontal-scroll
 * query wrap the base implementation. Any Exception it throws is caught, its stack trace is
 * printed, and the method carries on instead of propagating the failure.
 */
package ru.alrafen.autogeo.ui.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        try {
            super.addFocusables(views, direction, focusableMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // If super throws, this stays false, so the event is reported as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Falling back to false means the gesture is left to the children after a failure.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // After a failure, callers are told no horizontal scrolling is possible.
        boolean result = false;
        try {
            result = super.canScrollHorizontally(direction);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
