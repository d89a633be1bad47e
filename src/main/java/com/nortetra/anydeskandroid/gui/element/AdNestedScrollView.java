package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class AdNestedScrollView extends NestedScrollView {
    private float lastX;
    private float lastY;
    private float dragX;
    private float dragY;

    public AdNestedScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // DOWN resets the drag totals and then falls through to MOVE, so the first point adds zero
        // drag.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // reset drag statistics
                this.dragX = 0;
                this.dragY = 0;

                // store first touch point
                this.lastX = ev.getX();
                this.lastY = ev.getY();

                // Finishes any pending scroll animation so a fling stops at the new touch.
                this.computeScroll();
            }

            //noinspection fallthrough
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float y = ev.getY();

                // sum up drag for x and y axis
                this.dragX += Math.abs(x - this.lastX);
                this.dragY += Math.abs(y - this.lastY);

                // store last touch point
                this.lastX = x;
                this.lastY = y;

                // Horizontal motion is passed through to the children, such as horizontal lists.
                // Only drags where vertical movement wins reach the NestedScrollView intercept.
                if (this.dragX > this.dragY) {
                    // don't intercept horizontal drags
                    return false;
                }

            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
