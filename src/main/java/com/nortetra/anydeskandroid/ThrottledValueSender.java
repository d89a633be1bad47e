/*
 * Rate-limits ratio updates to a wrapped RatioListener. A value arriving more than 100 ms after
 * the last send is forwarded at once. Otherwise it is stored and a one-shot timer forwards the
 * newest stored value after the window. Only the latest value survives, so values inside a window
 * are dropped but the final one is still delivered.
 */
package com.nortetra.anydeskandroid;

// Throttled sender (first immediate, then max 1/100ms)
public class ThrottledValueSender implements TouchDispatcher.RatioListener
{
    /**
     * Window length; the check is strict, so a value exactly 100 ms after the last send is
     * deferred.
     */
    private final static long SEND_WAIT_TIME = 100; // ms

    private TouchDispatcher.RatioListener target;

    /**
     * Newest value seen; the deferred send reads it when the timer fires, not the value that armed
     * the timer.
     */
    private double lastValue = 0.0;
    private long lastSendTime = 0;
    private ReusableTimer sendTimer;
    private Runnable sendTask;

    public ThrottledValueSender(TouchDispatcher.RatioListener target)
    {
        this.target = target;

        sendTask = new Runnable() {
            public void run()
            {
                runPendingSend();
            }
        };
        sendTimer = new ReusableTimer(sendTask);
    }

    /**
     * Timer callback; it sends only while the timer still reports itself scheduled, so a cancel
     * that lands first suppresses the send.
     */
    private synchronized void runPendingSend()
    {
        if (sendTimer != null) {
            if (sendTimer.isScheduled()) {
                sendTimer.cancel();
                if (target != null)
                    target.onRatioChanged(lastValue);
                lastSendTime = AndroidUtils.getUptimeMillis();
            }
        }
    }

    public synchronized void onRatioChanged(double ratio)
    {
        long now = AndroidUtils.getUptimeMillis();
        // Example: a send at t=0; values at t=30 and t=60 are stored and one timer is armed at
        // t=30, so at about t=130 the t=60 value goes out.
        boolean sendImmediate = now - lastSendTime > SEND_WAIT_TIME;
        lastValue = ratio;
        if (sendImmediate) {
            if (target != null)
                target.onRatioChanged(ratio);
            lastSendTime = now;
        } else {
            if (sendTimer != null) {
                // An armed timer is left alone, so later values do not push the deferred send
                // further back.
                if (!sendTimer.isScheduled()) {
                    sendTimer.schedule(SEND_WAIT_TIME);
                }
            }
        }
    }

    public void release()
    {
        cancelPendingSend();
        // With target null, later values are still accepted but no longer forwarded.
        target = null;
        sendTimer.release();
        sendTimer = null;
        sendTask = null;
    }

    public synchronized void cancelPendingSend()
    {
        if (sendTimer != null)
            sendTimer.cancel();
    }
}
