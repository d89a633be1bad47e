package com.nortetra.anydeskandroid;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one action on a shared background Timer thread, once after a delay or repeatedly, with at
 * most one pending task per instance. Each schedule call cancels the previous task and installs a
 * new one. A task runs the action only while it is still the pending task, so a cancelled or
 * replaced task that fires late does nothing. All instances share one static Timer, so a
 * long-running action delays other instances' tasks.
 */
public class ReusableTimer {
    private static final Timer timer = new Timer("ReusableTimer");

    private final Runnable action;
    private ScheduledTask pendingTask = null;

    private class ScheduledTask extends TimerTask {
        private final boolean repeating;

        ScheduledTask(boolean repeating) {
            this.repeating = repeating;
        }

        @Override
        public void run() {
            Runnable r = null;
            // The action runs outside the lock, so other threads calling schedule, cancel or
            // isScheduled are not blocked while it runs.
            synchronized (ReusableTimer.this) {
                if (pendingTask == this) {
                    r = action;
                }
            }
            if (r != null) {
                r.run();
                // The action still sees its task as scheduled; a one-shot task that it neither
                // cancelled nor replaced is done afterwards.
                if (!repeating) {
                    synchronized (ReusableTimer.this) {
                        if (pendingTask == this) {
                            pendingTask = null;
                        }
                    }
                }
            }
        }
    }

    public ReusableTimer(Runnable action) {
        this.action = action;
    }

    public final synchronized boolean isScheduled() {
        return pendingTask != null;
    }

    public final synchronized void schedule(long delayMillis) {
        cancel();
        pendingTask = new ScheduledTask(false);
        timer.schedule(pendingTask, delayMillis);
    }

    public final synchronized void scheduleRepeating(long delayMillis, long intervalMillis) {
        cancel();
        pendingTask = new ScheduledTask(true);
        timer.schedule(pendingTask, delayMillis, intervalMillis);
    }

    public final synchronized void cancel() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
            // purge drops cancelled tasks from the shared timer's queue.
            timer.purge();
        }
    }

    public void release() {
        this.cancel();
    }
}
