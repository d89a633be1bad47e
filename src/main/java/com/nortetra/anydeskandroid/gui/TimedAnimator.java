package com.nortetra.anydeskandroid.gui;

import android.animation.TimeAnimator;

import com.nortetra.jni.JniAdExt;

// Helper to drive a native animation with a local timer
public class TimedAnimator implements TimeAnimator.TimeListener {

    /**
     * Timeout in ms after which the native animation is turned off.
     */
    private static final int animationInterval = 500;
    private final TimeAnimator animator = new TimeAnimator();

    // stop after the interval, otherwise forward the elapsed time
    private void updateAnimation(long elapsedTime) {

        // check stop condition
        if (elapsedTime > animationInterval)
            setActive(false);
        else
            JniAdExt.onAnimationTime(elapsedTime);
    }

    public void setActive(boolean activate) {
        // Any running timer is cancelled before the native state changes, so restarting begins
        // from zero.
        animator.cancel();

        JniAdExt.setAnimationActive(activate);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // evaluate only
        updateAnimation(totalTime);
    }

    public void start() {
        setActive(true);

        // The native side receives the same 500 ms timeout as the local timer.
        JniAdExt.setAnimationInterval(animationInterval);

        // start update timer for timeout checks
        animator.setCurrentPlayTime(0L);
        animator.setTimeListener(this);
        animator.start();
    }

    public void stop() {
        setActive(false);
        // Detaches the listener so no late tick forwards time after stopping.
        animator.setTimeListener(null);
    }
}
