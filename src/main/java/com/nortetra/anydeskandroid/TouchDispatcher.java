/*
 * Turns touch and mouse input on a view into a horizontal position ratio between 0 and 1 and
 * reports it to a RatioListener. Both listener entry points are synchronized and route through
 * dispatchMotion. Touch-screen and touchpad events follow a single tracked pointer, while any
 * other source reports only when the primary button is newly pressed. Every event is consumed.
 */
package com.nortetra.anydeskandroid;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

public class TouchDispatcher implements View.OnGenericMotionListener,
        View.OnTouchListener
{
    private RatioListener ratioListener;

    private int pointerDownCount = 0;
    private boolean pointerActive = false;
    private int activePointerId;
    private int buttonState = 0;

    public TouchDispatcher(RatioListener listener)
    {
        ratioListener = listener;
    }

    private void dispatchMotion(View v, MotionEvent me)
    {
        if (!me.isFromSource(InputDevice.SOURCE_TOUCHPAD)
                && !me.isFromSource(InputDevice.SOURCE_TOUCHSCREEN))
        {
            handleMouse(v, me);
        }
        else
        {
            handleTouchAction(v, me);
        }

    }

    private void handleMouse(View v, MotionEvent me)
    {
        // Any mouse event abandons touch tracking, so a touch gesture resumes only after a fresh
        // first down.
        reset();
        float x = me.getX();
        float y = me.getY();
        int bs = me.getButtonState();

        // Edge detection: with a stored state of 0 and a new mask holding BUTTON_PRIMARY, pressed
        // has that bit and a ratio is reported. The next event with the same mask gives 0 and
        // reports nothing, so dragging with the button held does not move the ratio.
        int pressed = ~buttonState & bs;
        buttonState = bs;

        if ((pressed & MotionEvent.BUTTON_PRIMARY) != 0)
        {
            reportRatio(v, x, y);
        }
    }

    private void handlePointerDown(View v, MotionEvent ev)
    {
        pointerDownCount++;
        // Only the first finger down becomes the tracked pointer; later fingers just raise the
        // count. If the tracked finger lifts first, no other finger takes over until all are up.
        if (pointerDownCount == 1) // start tap
        {
            int activeIdx = ev.getActionIndex();
            int pointerId = ev.getPointerId(activeIdx);
            float x = ev.getX(activeIdx);
            float y = ev.getY(activeIdx);
            activePointerId = pointerId;
            pointerActive = true;
            reportRatio(v, x, y);
        }
    }

    private void handlePointerMove(View v, MotionEvent ev)
    {
        if (!pointerActive) return;

        int numPointers = ev.getPointerCount();
        for (int j = 0; j < numPointers; j++)
        {
            int pointerId = ev.getPointerId(j);
            if (pointerId != activePointerId) continue;

            float x = ev.getX(j);
            float y = ev.getY(j);

            reportRatio(v, x, y);
        }
    }

    private void handlePointerUp(View v, MotionEvent ev)
    {
        pointerDownCount--;
        // Clamped because an unmatched up can arrive without a counted down.
        if (pointerDownCount < 0) pointerDownCount = 0;

        int idx = ev.getActionIndex();
        int pointerId = ev.getPointerId(idx);

        // Lifting an untracked finger only lowers the count.
        if (pointerActive && pointerId == activePointerId)
        {
            pointerActive = false;
        }
    }

    private void handleTouchAction(View v, MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN: {
                handlePointerDown(v, ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                handlePointerDown(v, ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handlePointerMove(v, ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handlePointerUp(v, ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(v, ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                reset();
                break;
            }
            default:
                break;
        }

    }


    public void reset()
    {
        pointerDownCount = 0;
        pointerActive = false;
    }

    void reportRatio(View view, double absX, double absY)
    {
        if (view == null) return;

        RatioListener listener = ratioListener;
        if (listener == null) return;

        int width = view.getWidth();
        // A view that has not been laid out has zero width, so nothing is reported rather than an
        // infinite or NaN ratio.
        if (width <= 0) return;

        // Example: an x of 300 on a 600-wide view gives 0.5; an x of -10 clamps to 0 and 900
        // clamps to 1.
        double ratio = absX / width;
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;

        listener.onRatioChanged(ratio);
    }

    @Override
    public synchronized boolean onGenericMotion(View v, MotionEvent event)
    {
        dispatchMotion(v, event);

        return true;
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent ev)
    {
        dispatchMotion(v, ev);
        return true;
    }

    public interface RatioListener
    {
        void onRatioChanged(double newRatio);
    }

    /**
     * reportRatio copies the field into a local before its null check, so clearing it mid-call
     * cannot cause a call on null.
     */
    public void clearListener() {
        ratioListener = null;
    }
}
