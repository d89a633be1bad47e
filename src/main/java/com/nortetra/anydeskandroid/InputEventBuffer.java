/*
 * Decouples incoming mouse, touchpad, pan, zoom, scroll and raw pointer callbacks from their
 * consumer. Each callback locks the queue, acquires a slot from a DelayedEventQueue, fills it and
 * commits it. The queue later hands slots to dispatchCallback, which replays them on the wrapped
 * listener. Button events and touchpad moves pass through throttleMouse during replay, so a button
 * change arriving within 20 ms of the previous mouse event is held back. release empties the queue
 * and detaches the listener, after which late events are dropped.
 */
package com.nortetra.anydeskandroid;

import app.input.PointerEvent;
import com.nortetra.anydeskandroid.TouchMouseHandler.MouseEventListener;
import util.DelayedEventQueue;

// queues input events and forwards them to the wrapped listener
public class InputEventBuffer implements MouseEventListener {

    /**
     * Nulled by release; dispatch reads it into a local once per event, so a concurrent release
     * cannot cause a null call mid-switch.
     */
    private MouseEventListener listener;

    private final PendingEvent scratchEvent = new PendingEvent();
    /**
     * Uptime and button mask of the last throttled mouse event, read and written only by
     * throttleMouse.
     */
    private long lastEventTime = 0;
    private int lastButtonState = 0;

    public InputEventBuffer(MouseEventListener listener) {
        this.listener = listener;

    }

    /**
     * Runs for each committed slot and maps its type back to a listener method; it reads only the
     * fields that the matching producer set.
     */
    final DelayedEventQueue.EventConsumer<PendingEvent> dispatchCallback = new DelayedEventQueue.EventConsumer<PendingEvent>() {
        @Override
        public void onEvent(PendingEvent event) {
            MouseEventListener listener = InputEventBuffer.this.listener;
            if (listener == null) return;

            switch(event.type)
            {
                case OnStartScroll:
                    listener.onPanStart(event.x, event.y);
                    break;
                case OnEndScroll:
                    listener.onPanEnd();
                    break;
                case OnStartPanZoom:
                    listener.onZoomStart(event.x, event.y, event.scale);
                    break;
                case OnPanZoom:
                    listener.onZoomMove(event.x, event.y, event.scale);
                    break;
                case OnEndPanZoom:
                    listener.onZoomEnd();
                    break;
                case OnScroll:
                    listener.onPanMove(event.x, event.y);
                    break;
                // Scroll types are crossed in both directions: onScrollHorizontal queues OnVScroll
                // and onScrollVertical queues OnHScroll. Each call is therefore replayed on the
                // same method it came from, so both sides must change together.
                case OnVScroll:
                    listener.onScrollHorizontal(event.x, event.y, event.code);
                    break;
                case OnHScroll:
                    listener.onScrollVertical(event.x, event.y, event.code);
                    break;
                case OnMouse:
                    // Throttling happens before forwarding, so a sleep here delays this event and
                    // every later queued event.
                    throttleMouse(event);
                    listener.onButtons(event.button, event.x, event.y);
                    break;
                case OnMouseRelativeStart:
                    listener.onTouchpadStart();
                    break;
                case OnMouseRelative:
                    // Touchpad moves share timing state with button events, so a mask change
                    // between the two kinds is throttled too.
                    throttleMouse(event);
                    listener.onTouchpadMove(event.button, event.x, event.y);
                    break;
                case OnMotion:
                    listener.onInputEvent(event.event);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Producers lock this queue so that one slot's acquire, filling and commit never interleave
     * with another producer.
     */
    private final DelayedEventQueue<PendingEvent> eventQueue = new DelayedEventQueue<>(10, PendingEvent.FACTORY, dispatchCallback, "ClickDelayer");

    // waits so that button state changes are at least 20 ms apart
    private void throttleMouse(PendingEvent event)
    {
        // Example: with the last event at 100 ms, a new button mask at 105 ms gives 5 ms elapsed
        // and a 15 ms sleep; the same mask at 105 ms, or any mask at 120 ms or later, passes
        // without waiting.
        long now = AppUtils.getUptimeMillis();
        long timeSinceLastEvent = now - lastEventTime;

        long delayThreshold = 20;
        if (timeSinceLastEvent < delayThreshold) {
            if (event.button != lastButtonState) {
                try {
                    long sleepTime = delayThreshold - timeSinceLastEvent;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
        }

        // The timestamp is taken before any sleep, so the next comparison measures from when this
        // event arrived, not from when its sleep ended.
        lastEventTime = now;
        lastButtonState = event.button;
    }

    @Override
    public void onButtons(int bs, float x, float y) {

        synchronized (eventQueue)
        {
            // A null slot means the queue could not supply one; the event is then dropped
            // silently, as in every producer below.
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnMouse;
            event.button = bs;
            event.x = x;
            event.y = y;
            eventQueue.commit();
        }
    }

    @Override
    public void onTouchpadMove(int bs, float x, float y) {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnMouseRelative;
            event.button = bs;
            event.x = x;
            event.y = y;
            eventQueue.commit();
        }
    }

    @Override
    public void onTouchpadStart()
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            // Start and end events carry only their type; no coordinates are set.
            event.type = EventType.OnMouseRelativeStart;
            eventQueue.commit();
        }
    }

    @Override
    public void onScrollVertical(float x, float y, int steps) {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnHScroll;
            event.x = x;
            event.y = y;
            event.code = steps;
            eventQueue.commit();
        }
    }

    @Override
    public void onScrollHorizontal(float x, float y, int steps) {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnVScroll;
            event.x = x;
            event.y = y;
            event.code = steps;
            eventQueue.commit();
        }
    }

    @Override
    public void onPanStart(float x, float y) {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnStartScroll;
            event.x = x;
            event.y = y;
            eventQueue.commit();
        }
    }

    @Override
    public void onPanMove(float x, float y)
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;

            event.type = EventType.OnScroll;
            event.x = x;
            event.y = y;
            eventQueue.commit();
        }
    }

    @Override
    public void onPanEnd()
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnEndScroll;
            eventQueue.commit();
        }
    }

    @Override
    public void onZoomStart(float pointerMidX, float pointerMidY, float zoomScale)
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnStartPanZoom;
            event.x = pointerMidX;
            event.y = pointerMidY;
            event.scale = zoomScale;
            eventQueue.commit();
        }
    }

    @Override
    public void onZoomEnd()
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnEndPanZoom;
            eventQueue.commit();
        }
    }

    @Override
    public void onZoomMove(float pointerMidX, float pointerMidY, float zoomScale)
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnPanZoom;
            event.x = pointerMidX;
            event.y = pointerMidY;
            event.scale = zoomScale;
            eventQueue.commit();
        }
    }

    @Override
    public void onInputEvent(PointerEvent pe)
    {
        synchronized (eventQueue)
        {
            PendingEvent event = eventQueue.acquire();
            if (event == null) return;
            event.type = EventType.OnMotion;
            // Only the PointerEvent reference is stored, so the caller must not change the object
            // before it is dispatched.
            event.event = pe;
            eventQueue.commit();
        }
    }

    /**
     * Clearing first discards pending events; nulling the listener then makes any slot still being
     * dispatched return early.
     */
    public void release() {
        eventQueue.clear();
        listener = null;
        
    }
}
