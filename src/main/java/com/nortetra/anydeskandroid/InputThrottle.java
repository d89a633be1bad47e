/*
 * Sits between a touch handler and a downstream MouseEventListener and coalesces bursts of events.
 * Button and touchpad-move calls are forwarded at once unless the same source sent something
 * within the touchpad window. In that case the newest coordinates are stored and a timer later
 * delivers them through a flush method. Pointer move events are coalesced the same way over a
 * longer window, keeping only the newest pending event. All throttled state is guarded by the
 * instance monitor, which the timer callbacks share. After release the listener and timers are
 * null, so every method forwards nothing.
 */
package com.nortetra.anydeskandroid;

import app.input.MouseOperation;
import app.input.PointerEvent;

public class InputThrottle implements TouchMouseHandler.MouseEventListener {
    /**
     * Coalescing windows, compared against differences of AppUtils.getUptimeMillis and passed to
     * ReusableTimer.schedule.
     */
    private final static int touchpadDelay = 10;
    private final static int pointerDelay = 20;

    /**
     * One timer per throttled stream, each running the runnable that flushes that stream.
     */
    private ReusableTimer primaryTimer;
    private ReusableTimer secondaryTimer;
    private ReusableTimer eventTimer;
    private Runnable primaryRunnable;
    private Runnable secondaryRunnable;
    private Runnable eventRunnable;
    private TouchMouseHandler.MouseEventListener listener;

    /**
     * sourceId and lastSendTime are shared by the button and touchpad streams, so a send on either
     * one opens the window for the other.
     */
    private int sourceId = 0;
    private float primaryX = 0;
    private float primaryY = 0;
    private float secondaryX = 0;
    private float secondaryY = 0;
    private long lastSendTime = 0;
    /**
     * Newest move waiting for eventTimer; each onInputEvent overwrites it, so intermediate moves
     * are never delivered.
     */
    private PointerEvent pendingEvent;
    private long lastEventSendTime = 0;

    public InputThrottle(TouchMouseHandler.MouseEventListener listener) {
        this.listener = listener;

        // The runnables call back into synchronized flush methods, so a firing timer waits for any
        // input call currently holding the monitor.
        primaryRunnable = new Runnable() {
            @Override
            public void run() {
                InputThrottle.this.flushPrimary();
            }
        };

        secondaryRunnable = new Runnable() {
            @Override
            public void run() {
                InputThrottle.this.flushSecondary();
            }
        };

        eventRunnable = new Runnable() {
            @Override
            public void run() {
                InputThrottle.this.flushEvent();
            }
        };

        primaryTimer = new ReusableTimer(primaryRunnable);
        secondaryTimer = new ReusableTimer(secondaryRunnable);
        eventTimer = new ReusableTimer(eventRunnable);
    }

    /**
     * Drops queued sends without delivering them; the stored coordinates and pending event are
     * kept.
     */
    public synchronized void cancelPending() {
        if (primaryTimer != null)
            primaryTimer.cancel();
        if (secondaryTimer != null)
            secondaryTimer.cancel();
        if (eventTimer != null)
            eventTimer.cancel();
    }

    /**
     * Sends the stored button coordinates only while the timer reports itself scheduled, and
     * cancels it first so the next throttled call can schedule it again.
     */
    private synchronized void flushPrimary() {
        ReusableTimer timer = primaryTimer;
        if (timer == null)
            return;
        if (timer.isScheduled()) {
            timer.cancel();
            TouchMouseHandler.MouseEventListener listener = this.listener;
            if (listener != null) {
                listener.onButtons(sourceId, primaryX, primaryY);
            }
            lastSendTime = AppUtils.getUptimeMillis();
        }
    }

    private synchronized void flushSecondary() {
        ReusableTimer timer = secondaryTimer;
        if (timer == null)
            return;
        if (timer != null && timer.isScheduled()) {
            timer.cancel();
            TouchMouseHandler.MouseEventListener listener = this.listener;
            if (listener != null) {
                listener.onTouchpadMove(sourceId, secondaryX, secondaryY);
            }
            lastSendTime = AppUtils.getUptimeMillis();
        }
    }

    /**
     * Delivers the pending move and clears it, so a later flush with nothing pending sends
     * nothing.
     */
    private synchronized void flushEvent() {
        ReusableTimer timer = eventTimer;
        if (timer == null)
            return;

        if (timer != null && timer.isScheduled()) {
            timer.cancel();
            final PointerEvent pendingEvent = this.pendingEvent;
            if (pendingEvent != null) {
                TouchMouseHandler.MouseEventListener listener = this.listener;
                if (listener != null) {
                    listener.onInputEvent(pendingEvent);
                }
                this.pendingEvent = null;
                lastEventSendTime = AppUtils.getUptimeMillis();
            }
        }
    }

    @Override
    public synchronized void onButtons(int sourceId, float x, float y) {
        final ReusableTimer timer = primaryTimer;
        final long now = AppUtils.getUptimeMillis();

        // Worked example: same source, last send at 100 and now at 108 gives a difference of 8,
        // which is within 10, so the call is deferred. At 111 the difference is 11, so it is sent
        // at once. A different sourceId is always sent at once.
        boolean flush = !(this.sourceId == sourceId && now - lastSendTime <= touchpadDelay);

        this.sourceId = sourceId;
        primaryX = x;
        primaryY = y;

        // An immediate send supersedes anything queued, so the pending timer is cancelled before
        // forwarding.
        if (flush) {
            if (timer != null) {
                timer.cancel();
            }
            if (listener != null) {
                listener.onButtons(sourceId, x, y);
            }
            lastSendTime = now;
        } else {
            // A running timer is left alone rather than restarted, so a steady stream still gets
            // one send per window, carrying whatever coordinates are newest when it fires.
            if ((timer != null) && (!timer.isScheduled())) {
                timer.schedule(touchpadDelay);
            }
        }
    }

    @Override
    public synchronized void onTouchpadMove(int sourceId, float x, float y) {
        final ReusableTimer timer = secondaryTimer;
        final long now = AppUtils.getUptimeMillis();
        boolean flush = !(this.sourceId == sourceId && now - lastSendTime <= touchpadDelay);

        this.sourceId = sourceId;
        secondaryX = x;
        secondaryY = y;

        if (flush) {
            if (timer != null) {
                timer.cancel();
            }
            if (listener != null) {
                listener.onTouchpadMove(sourceId, x, y);
            }
            lastSendTime = now;
        } else {
            if ((timer != null) && (!timer.isScheduled())) {
                timer.schedule(touchpadDelay);
            }
        }
    }

    @Override
    public synchronized void onInputEvent(PointerEvent event) {
        final ReusableTimer timer = eventTimer;
        final long now = AppUtils.getUptimeMillis();
        boolean flush = true;

        pendingEvent = event;

        // Move events arriving within the pointer delay are merged and sent delayed.
        if (event.operation == MouseOperation.mop_move) {
            // Worked example: last send at 1000 and a move at 1015 is deferred behind a 20 timer;
            // a move at 1025 is 25 past and is sent immediately.
            if (now - lastEventSendTime <= pointerDelay) {
                flush = false;
                if ((timer != null) && (!timer.isScheduled())) {
                    timer.schedule(pointerDelay);
                }
            }
        }

        if (flush) {
            if (timer != null) {
                timer.cancel();
            }

            if (listener != null) {
                listener.onInputEvent(event);
            }
            lastEventSendTime = now;
        }
    }

    /**
     * Must be called at most once, because the timers are dereferenced without a null check. It is
     * not synchronized, but cancelPending runs under the monitor first.
     */
    public void release() {
        cancelPending();

        listener = null;
        primaryTimer.release();
        primaryTimer = null;
        secondaryTimer.release();
        secondaryTimer = null;
        eventTimer.release();
        eventTimer = null;
        primaryRunnable = null;
        secondaryRunnable = null;
        eventRunnable = null;
    }


    // No delay for the following messages.
    @Override
    public void onTouchpadStart() {
        if (listener != null) {
            listener.onTouchpadStart();
        }
    }

    @Override
    public void onPanStart(float x, float y) {
        if (listener != null) {
            listener.onPanStart(x, y);
        }
    }

    @Override
    public void onPanMove(float x, float y) {
        if (listener != null) {
            listener.onPanMove(x, y);
        }
    }

    @Override
    public void onPanEnd() {
        if (listener != null) {
            listener.onPanEnd();
        }
    }

    @Override
    public void onZoomStart(float x, float y, float factor) {
        if (listener != null) {
            listener.onZoomStart(x, y, factor);
        }
    }

    @Override
    public void onZoomMove(float x, float y, float factor) {
        if (listener != null) {
            listener.onZoomMove(x, y, factor);
        }
    }

    @Override
    public void onZoomEnd() {
        if (listener != null) {
            listener.onZoomEnd();
        }
    }

    @Override
    public void onScrollVertical(float x, float y, int distance) {
        if (listener != null) {
            listener.onScrollVertical(x, y, distance);
        }
    }

    @Override
    public void onScrollHorizontal(float x, float y, int distance) {
        if (listener != null) {
            listener.onScrollHorizontal(x, y, distance);
        }
    }
}
