/*
 * Turns Android touch and generic-motion events into mouse, touchpad, pan, zoom and raw pointer
 * callbacks on a MouseEventListener. Both listener entry points route through dispatchEvent:
 * direct mode forwards each event as one PointerEvent, touchscreen and touchpad sources feed a
 * gesture state machine keyed on its own finger counter, and other sources are handled as a
 * hardware mouse. With one finger, a 500 ms click timer stays pending until a lift, move, second
 * tap or extra finger resolves it into a click, double click, drag, move or right press through
 * dispatchMouseAction. Two fingers zoom, and three fingers either pan or, if lifted without
 * moving, middle-click. The timer's runnable takes the same lock as the entry points.
 */
package com.nortetra.anydeskandroid;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import app.input.MouseAxis;
import app.input.MouseButton;
import app.input.MouseCapability;
import app.input.MouseOperation;
import app.input.MouseSource;
import app.input.PointerEvent;
import app.modes.MouseEventFlags;
import app.modes.TouchMode;

public class TouchMouseHandler implements View.OnGenericMotionListener, View.OnTouchListener {

    /**
     * Receiver of every output; button masks are MouseEventFlags values, scroll deltas are -1 or
     * +1, and touchpad moves carry dx and dy measured from the point where the first finger
     * touched down, not from the previous move.
     */
    public interface MouseEventListener {
        // Mouse
        void onButtons(int buttons, float x, float y);
        void onScrollVertical(float x, float y, int delta);
        void onScrollHorizontal(float x, float y, int delta);
        // Input
        void onInputEvent(PointerEvent data);
        // Touchpad
        void onTouchpadStart();
        void onTouchpadMove(int buttons, float dx, float dy);
        // Pan
        void onPanStart(float cx, float cy);
        void onPanMove(float cx, float cy);
        void onPanEnd();
        // Zoom
        void onZoomStart(float cx, float cy, float span);
        void onZoomMove(float cx, float cy, float span);
        void onZoomEnd();
        // Gesture
        default void onGestureEnded() {
        }
    }

    /**
     * Outcomes dispatchMouseAction can turn a pending tap into; panZoom and zoom match no branch
     * there, so they only cancel the pending tap and reset the primary finger to its down point.
     */
    private enum MouseAction {
        mouseNone,
        mouseLeft,
        mouseRight,
        mouseSingleClick,
        mouseDoubleClick,
        panZoom,
        zoom
    }

    /**
     * Finger counter kept by this class, raised on each down and lowered on each up, clamped at 0
     * and reset by finishGestures; it can differ from event.getPointerCount().
     */
    private int pointerCount = 0;
    /**
     * Pending-tap window started at each first-finger down; while it is scheduled the tap is
     * undecided, and when it fires clickRunnable resolves it.
     */
    private final ReusableTimer clickTimer;
    /**
     * Set by every sendPointerEvent; at a three-finger down, while it is still false, the cursor
     * is first moved to the gesture center.
     */
    private boolean hasSentPosition = false;
    /**
     * True while a press, or a touchpad move with no buttons, is held; it enables move forwarding
     * after the tap is resolved and the button release on lift.
     */
    private boolean leftOrRightDown = false;
    /**
     * Mask held during moves; three-finger middle clicks OR their down and up flags into it.
     */
    private int buttonMask = MouseEventFlags.none.getValue();
    /**
     * Updated only outside touchpad mode; the mouse-mode middle click is sent at this point.
     */
    private float lastSentX, lastSentY;         // absolute position of the last mouse packet
    // tracked finger positions (for multi-touch)
    private float primaryX, primaryY, secondaryX, secondaryY, tertiaryX, tertiaryY;
    /**
     * Slots for up to three fingers; when a finger lifts, a later slot is copied into its slot so
     * the remaining fingers keep the lower slots.
     */
    private int primaryPointerId, secondaryPointerId, tertiaryPointerId;
    // gesture baselines
    private float gestureStartSpan;
    private float gestureStartCenterX, gestureStartCenterY;
    /**
     * Three-finger centroid taken at the third down; the pan starts once the live centroid moves
     * past the threshold from it.
     */
    private float gestureStartCenter3X, gestureStartCenter3Y;
    private boolean zooming = false;                // two-finger zoom in progress
    private boolean panning = false;                // three-finger gesture pending (pan or middle click)
    private boolean panActive = false;             // three-finger pan in progress
    private boolean dragging = false;                  // left button drag active
    /**
     * Set only when the first finger touches down in touchpad mode, so every touchpad delta is
     * relative to that touch-down point.
     */
    private float lastTouchpadX, lastTouchpadY;          // origin for touchpad deltas

    // Gesture state

    // MOUSE mode: per-pointer state
    private int   downPointerId;
    /**
     * Together with downPointerId, the first finger's starting point from recordTouchDown; tap
     * distances are measured from here and resolved presses land here.
     */
    private float downX, downY;
    /**
     * Set when the down finger moves while the timer is pending; dispatchMouseAction then follows
     * the press with a move to currentX/currentY.
     */
    private boolean moved;
    private boolean awaitingDoubleTap;              // first tap lifted before the click timer fired
    /**
     * Time of the last double click; a tap lifted within 500 ms of it is sent at once as a plain
     * click instead of starting another double-tap wait.
     */
    private long lastTapTime = 0;
    /**
     * Runs when the 500 ms timer fires. If the first tap was already lifted, no finger down means
     * a single click and one finger down again means a left drag; if no lift has come yet, the
     * held finger becomes a right press.
     */
    private final Runnable clickRunnable = new Runnable() {
        public void run() {
            // Holds the handler's lock, the same one onTouch and onGenericMotion take, so the
            // state is not changed in the middle of an event.
            synchronized (TouchMouseHandler.this) {
                if (awaitingDoubleTap) {
                    // no second tap within the timeout → single click
                    if (pointerCount == 0) {
                        dragging = false;
                        dispatchMouseAction(MouseAction.mouseSingleClick);
                    }
                    else if (pointerCount == 1) {
                        // second tap is still held → left drag
                        dragging = true;
                        dispatchMouseAction(MouseAction.mouseLeft);
                    }
                }
                else {
                    dispatchMouseAction(MouseAction.mouseRight);
                }
            }
        }
    };

    private MouseEventListener listener;
    /**
     * Divisors that turn pixel distances into the units of the 0.1 thresholds; with a scale of
     * 1000, a 150 px move gives 0.15 and passes.
     */
    private final double horizontalScale;
    private final double verticalScale;
    // Direct mode: previous button state for tracking changes
    private int lastButtonState = 0;
    // Hardware mouse: button state of the previous event
    private int buttonState = 0;

    /**
     * Chooses direct forwarding, mouse interpretation or touchpad interpretation; starts in mouse
     * mode.
     */
    private TouchMode touchMode;


    public TouchMouseHandler(MouseEventListener listener, double scaleX, double scaleY) {
        clickTimer = new ReusableTimer(clickRunnable);
        this.listener = listener;
        horizontalScale = scaleX;
        verticalScale = scaleY;
        touchMode = TouchMode.touch_mode_mouse;
    }

    /**
     * Changing the mode does not reset gesture state, so a gesture in progress continues under the
     * new mode's rules.
     */
    public synchronized void setTouchMode(TouchMode mode) {
        touchMode = mode;
    }

    public synchronized TouchMode getTouchMode() {
        return touchMode;
    }

    /**
     * Direct mode takes every event whatever its source; otherwise touchscreen and touchpad
     * sources go to the gesture machine and every other source is treated as a hardware mouse.
     */
    private void dispatchEvent(MotionEvent event) {
        if (touchMode == TouchMode.touch_mode_direct) {
            handleDirectTouch(event);
            return;
        }

        if (event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) || event.isFromSource(InputDevice.SOURCE_TOUCHPAD)) {
            handleMotionAction(event);
        }
        else {
            handleMouseEvent(event);
        }
    }

    /**
     * Packs the whole MotionEvent into one PointerEvent; actions that map to mop_none are dropped.
     */
    private void handleDirectTouch(MotionEvent event) {
        final MouseCapability source = MouseCapability.fromFlags(event.getSource());
        final MouseSource sourceType = MouseSource.fromFlags(event.getSource());
        final int  deviceId = event.getDeviceId();
        final int maskedAction = event.getActionMasked();
        final MouseOperation action = MouseOperation.fromOpCode(maskedAction);
        if (action == MouseOperation.mop_none)
            return;

        // A local count that shadows the field, which direct mode leaves untouched.
        final byte pointerCount = (byte) event.getPointerCount();
        final int axisMask = MouseAxis.maf_axis_x.getAxisCode() | MouseAxis.maf_axis_y.getAxisCode();
        final int[] pointerIDs = new int[pointerCount];
        final float[] pointerX = new float[pointerCount];
        final float[] pointerY = new float[pointerCount];
        // Milliseconds since the gesture's down event, kept to 32 bits; 0 when the event time is
        // not after the down time.
        final int deltaTime = event.getEventTime() > event.getDownTime() ?
                (int)((event.getEventTime() - event.getDownTime()) & 0xFFFFFFFFL) : 0;

        for (int x = 0; x < pointerCount; x++) {
            pointerIDs[x] = event.getPointerId(x);
            pointerX[x] = event.getX(x);
            pointerY[x] = event.getY(x);
        }

        final int eventButtonState = event.getButtonState();
        // XOR gives the buttons that changed in either direction; a state going from 0b01 to 0b11
        // yields 0b10.
        final int buttonChangeFlags = lastButtonState ^ eventButtonState;
        final MouseButton buttonChange = MouseButton.fromButtonMask(buttonChangeFlags);
        // Only direct mode uses this; the hardware mouse path keeps its own buttonState.
        lastButtonState = eventButtonState;

        float axisX = 0f;
        float axisY = 0f;
        // Only scroll events carry axis values; all other actions send 0 on both axes.
        if (maskedAction == MotionEvent.ACTION_SCROLL) {
            axisX = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            axisY = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        }

        // The pointer that caused the action; for ACTION_MOVE the action index is 0, so the first
        // pointer is reported.
        final int activeID = pointerIDs[event.getActionIndex()];
        final MouseEventListener l = listener;
        if (l != null) {
            l.onInputEvent(new PointerEvent(
                source, sourceType, deviceId,
                action, activeID, deltaTime,
                pointerCount, 0, axisMask,
                axisX, axisY, buttonChange,
                pointerIDs, pointerX, pointerY));
        }
    }

    /**
     * Ends any touch gesture first, so touch and hardware mouse input do not interleave.
     */
    private void handleMouseEvent(MotionEvent event) {
        finishGestures(); // if there are pending gestures, finish them!
        final MouseEventListener l = listener;
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        if (action == MotionEvent.ACTION_SCROLL) {
            if (l != null) {
                // Handle scroll wheel
                float ay = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                // Only the sign is kept, so each scroll event becomes one step per axis however
                // large its value.
                if (ay < 0) {
                    l.onScrollVertical(x, y, -1);
                }
                else if (ay > 0) {
                    l.onScrollVertical(x, y, 1);
                }

                float ax = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                if (ax < 0) {
                    l.onScrollHorizontal(x, y, -1);
                }
                else if (ax > 0) {
                    l.onScrollHorizontal(x, y, 1);
                }
            }
        }
        else {
            // Handle mouse button clicks
            int currentState = event.getButtonState();

            // Detect which buttons changed
            int pressed  = currentState & ~buttonState;
            int released = buttonState & ~currentState;
            buttonState = currentState;

            // Build the button mask
            int mask = MouseEventFlags.none.getValue();
            if ((pressed & MotionEvent.BUTTON_PRIMARY) != 0) {
                mask |= MouseEventFlags.left_down.getValue();
            }
            if ((pressed & MotionEvent.BUTTON_SECONDARY) != 0) {
                mask |= MouseEventFlags.right_down.getValue();
            }
            if ((pressed & MotionEvent.BUTTON_TERTIARY) != 0) {
                mask |= MouseEventFlags.middle_down.getValue();
            }

            if ((released & MotionEvent.BUTTON_PRIMARY) != 0) {
                mask |= MouseEventFlags.left_up.getValue();
            }
            if ((released & MotionEvent.BUTTON_SECONDARY) != 0) {
                mask |= MouseEventFlags.right_up.getValue();
            }
            if ((released & MotionEvent.BUTTON_TERTIARY) != 0) {
                mask |= MouseEventFlags.middle_up.getValue();
            }

            // Sent even when the mask is none, so hover and move events with no button change
            // still move the cursor.
            if (l != null) {
                l.onButtons(mask, x, y);
            }
        }
    }

    private void handleCancel(MotionEvent event) {
        // In mouse and touchpad modes a cancel counts as the lift of the action pointer followed
        // by ending all gestures; other modes ignore it.
        switch (touchMode) {
            case touch_mode_mouse:
            case touch_mode_touchpad:
                handlePointerUp(event);
                // finish all ongoing gestures
                finishGestures();
                break;
            default:
                break;
        }
    }

    /**
     * Branches on the new finger count: the first finger starts a tap, the second starts a
     * possible zoom, the third a possible pan or middle click, and a fourth drops the three-finger
     * state.
     */
    private void handlePointerDown(MotionEvent event) {
        final MouseEventListener l = listener;
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);
        pointerCount += 1;
        if (pointerCount == 1) {
            // currentX/currentY hold the first tap's lift point. Example with scales of 1000: a
            // second tap 120 px to the right gives 0.12 > 0.1, so the first tap is sent as a click
            // at its own down point.
            if (awaitingDoubleTap) {
                // second tap far away from the first one: the first one was a single click
                double dx = (double)(x - currentX) / horizontalScale;
                double dy = (double)(y - currentY) / verticalScale;
                double dist = Math.sqrt(dx * dx + dy * dy);
                if (dist > 0.1) {
                    dispatchMouseAction(MouseAction.mouseSingleClick);
                }
            }

            if (touchMode == TouchMode.touch_mode_touchpad) {
                lastTouchpadX = x;
                lastTouchpadY = y;
                if (l != null) {
                    l.onTouchpadStart();
                }
            }

            // Recorded after the distance check, which still needs the first tap's down point.
            recordTouchDown(id, x, y);
        }
        else if (pointerCount == 2) {
            // Two fingers: resolve the pending click, the first finger becomes primary
            dispatchMouseAction(MouseAction.panZoom);

            secondaryPointerId = id; secondaryX = x; secondaryY = y;
            // Snapshot baselines at the moment both fingers are on screen
            captureGestureBaseline();
        }
        else if (pointerCount == 3) {
            tertiaryPointerId = id; tertiaryX = x; tertiaryY = y;
            // a third finger ends a running drag and zoom
            if (dragging) {
                // A third finger releases the left button at the primary finger's position.
                releaseDrag(primaryX, primaryY);
            }
            // zooming stays true, so lifting back to two fingers restarts the zoom from the
            // current span.
            if(zooming) {
                if (l != null) {
                    l.onZoomEnd();
                }
            }
            panning = true; // multi-touch mode - consider that a scroll might start
            gestureStartCenter3X = currentCenterX3(); gestureStartCenter3Y = currentCenterY3();
            if (!hasSentPosition) {
                // no position sent yet: move the cursor to the gesture center
                if (l != null) {
                    l.onButtons(MouseEventFlags.none.getValue(), gestureStartCenter3X, gestureStartCenter3Y);
                }
            }
        }
        else if (pointerCount >= 4) {
            panning = false;
            panActive = false;
        }
    }

    private void handlePointerMove(MotionEvent event) {
        // Only mouse and touchpad modes track moves.
        switch (touchMode) {
            case touch_mode_mouse:
            case touch_mode_touchpad:
                handleMultiTouchMove(event);
                break;
            default:
                break;
        }
    }

    private void handleMultiTouchMove(MotionEvent event) {
        final MouseEventListener l = listener;
        // Slots are updated by pointer id; a pointer that fills no slot, such as a fourth finger,
        // is ignored.
        if (pointerCount == 1) {
            handleSingleTouchMove(event);
        }
        else if (pointerCount >= 2) {
            boolean anyMoved = false;
            int actualPointers = event.getPointerCount();
            for (int i = 0; i < actualPointers; i++) {
                int id = event.getPointerId(i);
                if (id == primaryPointerId) {
                    primaryX = event.getX(i);
                    primaryY = event.getY(i);
                    anyMoved = true;
                }
                else if (id == secondaryPointerId) {
                    secondaryX = event.getX(i);
                    secondaryY = event.getY(i);
                    anyMoved = true;
                }
                else if (id == tertiaryPointerId) {
                    tertiaryX = event.getX(i);
                    tertiaryY = event.getY(i);
                    anyMoved = true;
                }
            }
            if (anyMoved) {
                if (pointerCount == 2) {
                    // Example with scales of 1000: a start span of 300 px that reaches 420 px
                    // gives |(300 - 420) / 2000 * 2| = 0.12 > 0.1, so the zoom starts.
                    if (!zooming) {
                        float cx = currentCenterX(), cy = currentCenterY();
                        float span = currentSpan();
                        // start zooming once center or span changed by more than 0.1
                        double distX = (gestureStartCenterX - cx) / horizontalScale;
                        double distY = (gestureStartCenterY - cy) / verticalScale;
                        double p_distDelta = Math.sqrt(distX * distX + distY * distY);
                        double sDelta = (gestureStartSpan - span) / (horizontalScale + verticalScale) * 2;
                        double p_sDelta = sDelta < 0 ? -sDelta : sDelta;
                        if (p_distDelta > 0.1 || p_sDelta > 0.1) {
                            if (l != null) {
                                // The start reports the baseline rather than the live values, so
                                // the receiver sees the gesture from where it began.
                                l.onZoomStart(gestureStartCenterX, gestureStartCenterY, gestureStartSpan);
                            }
                            zooming = true;
                        }
                    }

                    if (zooming) {
                        if (l != null) {
                            l.onZoomMove(currentCenterX(), currentCenterY(), currentSpan());
                        }
                    }

                }
                else if (pointerCount == 3) {
                    if (panning) {
                        float cx = currentCenterX3(), cy = currentCenterY3();
                        // start panning if distance from gestureStart exceeds 0.1
                        double deltaX = (gestureStartCenter3X - cx) / horizontalScale;
                        double deltaY = (gestureStartCenter3Y - cy) / verticalScale;
                        double deltaSum = deltaX * deltaX + deltaY * deltaY;
                        double distCS = Math.sqrt(deltaSum);
                        // Clearing panning here means a later lift is no longer read as a middle
                        // click; the move that starts the pan sends no pan move of its own.
                        if (distCS > 0.1) {
                            panning = false; // no more pan start in this pan gesture
                            if (l != null) {
                                l.onPanStart(currentCenterX3(), currentCenterY3());
                            }
                            panActive = true;
                        }
                    }
                    else if (panActive) {
                        if (l != null) {
                            l.onPanMove(currentCenterX3(), currentCenterY3());
                        }
                    }
                }
            }
        }
    }

    /**
     * Every pointer in the event is scanned, but only the down finger (while the tap is pending)
     * or the primary finger (after it is resolved) has any effect.
     */
    private void handleSingleTouchMove(MotionEvent event) {
        int realPointerCount = event.getPointerCount() ;
        for (int index = 0; index < realPointerCount; index++) {
            final int id = event.getPointerId(index);
            if (clickTimer.isScheduled()) {
                // click timer is running
                if (id == downPointerId) {
                    moved = true;
                    currentX = event.getX(index);
                    currentY = event.getY(index);
                    double dx = (double)(currentX - downX) / horizontalScale ;
                    double dy = (double)(currentY - downY) / verticalScale ;
                    // Same threshold as elsewhere: with scales of 1000, a 100 px move gives
                    // exactly 0.1 and stays a tap, while 101 px resolves it.
                    if (Math.sqrt(dx * dx + dy * dy) > 0.1) {
                        // moved beyond the tap threshold before the click timer fired
                        if (touchMode == TouchMode.touch_mode_touchpad) {
                            if (awaitingDoubleTap) {
                                // TOUCHPAD mode: second tap moved → left drag
                                dragging = true;
                                dispatchMouseAction(MouseAction.mouseLeft);
                            }
                            else {
                                // TOUCHPAD mode: move cursor (no button press)
                                // i.e. dispatch an empty mouse event and send move by delta
                                dispatchMouseAction(MouseAction.mouseNone);
                            }
                        }
                        else {
                            // other modes: left drag
                            dispatchMouseAction(MouseAction.mouseLeft);
                        }
                    }
                    else {
                        if (touchMode == TouchMode.touch_mode_touchpad) {
                            // TOUCHPAD mode: move by difference
                            sendPointerEvent(buttonMask, currentX, currentY);
                        }
                    }
                }
            }
            else {
                // After resolution, moves are forwarded only while a press or touchpad move is
                // held.
                if (id == primaryPointerId) {
                    primaryX = event.getX(index);
                    primaryY = event.getY(index);
                    if (leftOrRightDown) {
                        sendPointerEvent(buttonMask, primaryX, primaryY);
                    }
                }
            }
        }
    }


    /**
     * Works from this class's own counter; the new count tells whether the last finger, the second
     * or the third was lifted.
     */
    private void handlePointerUp(MotionEvent event) {
        final MouseEventListener l = listener;
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);
        pointerCount -= 1;
        // A lift with no matching down sends no callbacks.
        if (pointerCount < 0) {
            // more ups than downs - reset
            pointerCount = 0;
        }
        else if (pointerCount == 0) {
            // Last finger lifted: the tap, drag or held press is resolved there.
            handleFirstTouchUp(id, x, y);
        }
        else if (pointerCount == 1) {
            // Dropping from two-finger to single
            if (zooming) {
                zooming = false;
                if (l != null) {
                    l.onZoomEnd();
                }
            }
            // Promote secondary finger to primary so lifting it doesn't snap to (0,0)
            if (id == primaryPointerId) {
                primaryPointerId = secondaryPointerId;
                primaryX = secondaryX;
                primaryY = secondaryY;
            }
        }
        else if(pointerCount == 2) {
            // Dropping from three-finger to two
            if (panning) {
                panning = false;
                // three-finger tap without pan — treat as middle-click
                if (touchMode == TouchMode.touch_mode_touchpad) {
                    if (l != null) {
                        l.onTouchpadStart();
                    }
                    if (l != null) {
                        l.onTouchpadMove(buttonMask | MouseEventFlags.middle_down.getValue(), 0, 0);
                    }
                    if (l != null) {
                        l.onTouchpadMove(buttonMask | MouseEventFlags.middle_up.getValue(), 0, 0);
                    }
                }
                else {
                    if (l != null) {
                        l.onButtons(buttonMask | MouseEventFlags.middle_down.getValue(), lastSentX, lastSentY);
                    }
                    if (l != null) {
                        l.onButtons(buttonMask | MouseEventFlags.middle_up.getValue(), lastSentX, lastSentY);
                    }
                }
            }
            // A pan that was running ends as soon as one of the three fingers lifts.
            if (panActive) {
                panActive = false;
                if (l != null) {
                    l.onPanEnd();
                }
            }
            // Promote tertiary finger to primary so lifting it doesn't snap to (0,0)
            if (id == primaryPointerId) {
                primaryPointerId = tertiaryPointerId;
                primaryX = tertiaryX;
                primaryY = tertiaryY;
            }
            else if (id == secondaryPointerId) {
                secondaryPointerId = tertiaryPointerId;
                secondaryX = tertiaryX;
                secondaryY = tertiaryY;
            }
            // A zoom that is still flagged restarts at the remaining fingers' center and span;
            // otherwise the baseline is retaken so the zoom threshold is measured from the two
            // fingers that remain.
            if (zooming) {
                // zoom restart to realign center
                if (l != null) {
                    l.onZoomStart(currentCenterX(), currentCenterY(), currentSpan());
                }
            }
            else {
                captureGestureBaseline();
            }
        }
    }

    /**
     * Each first-finger down restarts the 500 ms window and clears the moved flag.
     */
    private void recordTouchDown(int id, float x, float y) {
        downPointerId = id; downX = x; downY = y;
        moved = false;
        clickTimer.schedule(500);
    }


    /**
     * Acts only while the timer is pending, so each tap is resolved at most once and later calls
     * do nothing. The press lands at the down point; if the finger moved, a left, right or none
     * action is followed by a move to currentX/currentY. Example in mouse mode: down at (100,100)
     * and moved to (130,100) gives left_down at (100,100), then left_down again at (130,100).
     */
    private void dispatchMouseAction(MouseAction action) {
        // only acts while the clickTimer is still scheduled
        if (clickTimer.isScheduled()) {
            clickTimer.cancel();

            primaryPointerId = downPointerId;
            primaryX = downX;
            primaryY = downY;
            if (action == MouseAction.mouseLeft) {
                leftOrRightDown = true;
                buttonMask = MouseEventFlags.left_down.getValue();
                sendPointerEvent(buttonMask, primaryX, primaryY);
            }
            else if (action == MouseAction.mouseRight) {
                // Timer expired while still holding → right-click
                leftOrRightDown = true;
                buttonMask = MouseEventFlags.right_down.getValue();
                sendPointerEvent(buttonMask, primaryX, primaryY);
            }
            else if (action == MouseAction.mouseSingleClick) {
                leftOrRightDown = false;
                buttonMask = MouseEventFlags.none.getValue();
                sendPointerEvent(MouseEventFlags.left_down.getValue(), primaryX, primaryY);
                sendPointerEvent(MouseEventFlags.left_up.getValue(), primaryX, primaryY);
            }
            else if (action == MouseAction.mouseDoubleClick) {
                leftOrRightDown = false;
                buttonMask = MouseEventFlags.none.getValue();
                // Starts the 500 ms window in which the next tap is sent as a plain click.
                lastTapTime = AndroidUtils.getUptimeMillis();
                sendPointerEvent(MouseEventFlags.left_down.getValue(), primaryX, primaryY);
                sendPointerEvent(MouseEventFlags.left_up.getValue(), primaryX, primaryY);
                sendPointerEvent(MouseEventFlags.left_down.getValue(), primaryX, primaryY);
                sendPointerEvent(MouseEventFlags.left_up.getValue(), primaryX, primaryY);
            }
            else if (action == MouseAction.mouseNone) {
                leftOrRightDown = true;
                buttonMask = MouseEventFlags.none.getValue();
                // leftOrRightDown is forced to true to ensure that mouse up will be sent
                // when no buttons are pressed
            }

            if (moved) {
                primaryX = currentX;
                primaryY = currentY;
                if (action == MouseAction.mouseNone || (leftOrRightDown && (action == MouseAction.mouseLeft || action == MouseAction.mouseRight))) {
                    sendPointerEvent(buttonMask, primaryX, primaryY);
                }
            }

            // Every resolved tap ends any double-tap wait.
            awaitingDoubleTap = false;
        }
    }

    // Handle final finger
    private void handleFirstTouchUp(int id, float x, float y) {
        // Lifting the last finger while the timer is pending ends a drag, completes a double
        // click, sends an immediate click shortly after a double click, or arms the double-tap
        // wait; once the timer has fired, it ends a drag or releases the held button.
        if (clickTimer.isScheduled()) {
            // click timer still pending: the finger was lifted before it fired
            if (id == downPointerId) {
                if (dragging) {
                    // left drag end
                    releaseDrag(x, y);
                }
                else if (awaitingDoubleTap) {
                    // second tap: left double click
                    dispatchMouseAction(MouseAction.mouseDoubleClick);
                }
                else {
                    // Example: a double click at t=1000 and a tap lifted at t=1300 give 300 < 500,
                    // so the click is sent right away.
                    if (AndroidUtils.getUptimeMillis() - lastTapTime < 500L) {
                        // tap shortly after a double click: plain left click
                        clickTimer.cancel();
                        sendPointerEvent(MouseEventFlags.left_down.getValue(), x, y);
                        sendPointerEvent(MouseEventFlags.left_up.getValue(), x, y);
                        dragging = false;
                        leftOrRightDown = false;
                        buttonMask = MouseEventFlags.none.getValue();
                    }
                    else {
                        // mark we are ready for double click
                        awaitingDoubleTap = true;
                        // The lift point is kept so the next touch-down can tell how far away the
                        // second tap landed.
                        currentX = x;
                        currentY = y;
                    }
                }
            }
        }
        else {
            if (dragging) {
                // left drag end
                releaseDrag(x, y);
            }
            else {
                handleSingleTouchUp(id, x, y);
            }
        }
    }

    /**
     * Called from the hardware mouse path and from cancel; ends any pan (more than two fingers)
     * and zoom (more than one), then treats the primary finger as the last one lifted.
     */
    public void finishGestures() {
        final MouseEventListener l = listener;
        // finish any pending gestures
        if (pointerCount > 2) {
            // finish panning
            if (panning) {
                panning = false;
            }
            if (panActive) {
                panActive = false;
                if (l != null) {
                    l.onPanEnd();
                }
            }
        }

        if (pointerCount > 1) {
            if (zooming) {
                zooming = false;
                if (l != null) {
                    l.onZoomEnd();
                }
            }
        }

        // finish all touches
        if (pointerCount > 0) {
            // Only the primary slot is lifted here; the other slots get no lift of their own.
            handleFirstTouchUp(primaryPointerId, primaryX, primaryY);
        }
        // Reset so the next down counts as a first finger.
        pointerCount = 0;
    }

    /**
     * In touchpad mode the position becomes a delta from the touch-down point: a touch at
     * (200,300) now at (215,290) sends dx 15, dy -10; other modes send absolute positions and
     * remember them for the middle click.
     */
    private void sendPointerEvent(int buttonMask, float x, float y) {
        final MouseEventListener l = listener;
        if (touchMode == TouchMode.touch_mode_touchpad) {
            // Touchpad mode: send delta instead of absolute position
            float dx = x - lastTouchpadX;
            float dy = y - lastTouchpadY;
            if (l != null) {
                l.onTouchpadMove(buttonMask, dx, dy);
            }
        }
        else {
            lastSentX = x;
            lastSentY = y;
            if (l != null) {
                l.onButtons(buttonMask, x, y);
            }
        }
        hasSentPosition = true;
    }

    // Receive touch/genericMotion
    private void handleMotionAction(MotionEvent event) {
        // DOWN and POINTER_DOWN share one handler because the counter, not the action, tells which
        // finger this is; actions not listed are ignored.
        int actionCode = event.getActionMasked();
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                handlePointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handlePointerMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                handlePointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                handleCancel(event);
                break;
            case MotionEvent.ACTION_SCROLL:
                handleGenericScroll(event);
                break;
        }
    }


    /**
     * The same sign-only reduction as the hardware mouse scroll, but pending gestures are left
     * running.
     */
    private void handleGenericScroll(MotionEvent event) {
        final MouseEventListener l = listener;
        if (l != null) {
            float x = event.getX();
            float y = event.getY();
            float ay = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (ay < 0) {
                l.onScrollVertical(x, y, -1);
            }
            else if (ay > 0) {
                l.onScrollVertical(x, y, 1);
            }

            float ax = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            if (ax < 0) {
                l.onScrollHorizontal(x, y, -1);
            }
            else if (ax > 0) {
                l.onScrollHorizontal(x, y, 1);
            }
        }
    }

    /**
     * Each handler copies listener into a local first, so its null check and its calls use the
     * same value even if this runs in between.
     */
    public void detach() { listener = null; }

    @Override
    public synchronized boolean onGenericMotion(View v, MotionEvent event) {
        dispatchEvent(event);
        return true;
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        dispatchEvent(event);
        return true;
    }

    // Current midpoint of all active multi-touch fingers
    private float currentCenterX() { return (primaryX + secondaryX) / 2f; }
    /**
     * Centroid of the three tracked fingers, used as the pan center.
     */
    private float currentCenterX3() { return (primaryX + secondaryX + tertiaryX) / 3f; }
    private float currentCenterY() { return (primaryY + secondaryY) / 2f; }
    private float currentCenterY3() { return (primaryY + secondaryY + tertiaryY) / 3f; }

    // currentX/Y track the position of the current pointer - used for drag continuation
    private float currentX, currentY;

    // distance between the first two fingers
    private float currentSpan() {
        // Straight-line distance between the first two fingers; fingers at (0,0) and (300,400)
        // give 500.
        float dx = primaryX - secondaryX, dy = primaryY - secondaryY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // Capture current finger positions as the new span/center baseline for the active gesture mode
    private void captureGestureBaseline() {
        // Taken when the second finger lands and again when a third finger lifts while no zoom is
        // flagged.
        gestureStartCenterX = currentCenterX(); gestureStartCenterY = currentCenterY();
        gestureStartSpan = currentSpan();
    }

    // Release left button after drag
    // and clear drag state
    private void releaseDrag(float x, float y) {
        // Cancelling first keeps a drag that ends while the timer is pending from later turning
        // into a click.
        clickTimer.cancel();
        sendPointerEvent(MouseEventFlags.left_up.getValue(), x, y);
        dragging = false;
        leftOrRightDown = false;
        buttonMask = MouseEventFlags.none.getValue();
    }

    // Release the buttons held by the primary pointer
    private void handleSingleTouchUp(int id, float x, float y) {
        // Turns each held down flag into its matching up; a held none mask from a touchpad move
        // sends a none event at the lift point, ending the move.
        if (leftOrRightDown && id == primaryPointerId) {
            primaryX = x; primaryY = y; leftOrRightDown = false;
            // A local mask that shadows the field, which is cleared before the event is sent.
            int buttonMask = MouseEventFlags.none.getValue();
            if (AndroidUtils.hasIntFlags(this.buttonMask, MouseEventFlags.left_down.getValue())) {
                buttonMask |= MouseEventFlags.left_up.getValue();
            }
            if (AndroidUtils.hasIntFlags(this.buttonMask, MouseEventFlags.right_down.getValue())) {
                buttonMask |= MouseEventFlags.right_up.getValue();
            }
            this.buttonMask = MouseEventFlags.none.getValue();
            sendPointerEvent(buttonMask, x, y);
        }
    }
}
