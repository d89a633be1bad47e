package com.nortetra.anydeskandroid.gui;

import android.animation.TimeAnimator;

import com.nortetra.anydeskandroid.ViewportListener;

// Helper to fling away the current viewport offsets
public class FlingScroller implements TimeAnimator.TimeListener {

    /**
     * Eases the viewport from the fling start towards a computed border point over 400 ms.
     */
    private final TimeAnimator animator = new TimeAnimator();
    private final ViewportListener callback;

    private int maxX = 0;
    private int maxY = 0;

    private int currentX = 0;
    private int currentY = 0;
    private int startX = 0;
    private int startY = 0;
    private int targetX = 0;
    private int targetY = 0;

    private double velocityX = 0;
    private double velocityY = 0;
    private double accelerationX = 0;
    private double accelerationY = 0;

    /**
     * Both constants must stay equal: DURATION sets the acceleration, DURATION_MS ends the
     * animation.
     */
    private final static int DURATION = 400; // const animation length
    private final static long DURATION_MS = 400;

    private final double width;
    private final double height;

    public FlingScroller(ViewportListener callback, double realWidth, double realHeight) {
        this.callback = callback;
        this.width = realWidth;
        this.height = realHeight;
    }

    // forward checked position to listener
    private void updatePosition(long elapsedTime) {

        // s = 1/2 * a * t^2 + v0 * t + s0
        currentX = (int)(accelerationX * 0.5f * elapsedTime * elapsedTime + velocityX * elapsedTime + startX);
        currentY = (int)(accelerationY * 0.5f * elapsedTime * elapsedTime + velocityY * elapsedTime + startY);

        // check stop condition
        if (currentX < 0 || currentY < 0 || currentX > maxX || currentY > maxY || (currentX == targetX && currentY == targetY)) {
            animator.cancel();
            currentX = targetX;
            currentY = targetY;
        }

        // update view
        callback.onViewportMoved(currentX, currentY);
    }

    // snap the target to the nearest border
    private void clampTarget() {

        // distances to the left, right, top and bottom border
        final float dX = Math.abs((float) currentX);
        // Distances use the last current position, so call this after current and max have been
        // set.
        final float xBorder = Math.abs((float) (currentX - maxX));
        final float dY = Math.abs((float) currentY);
        final float yBorder = Math.abs((float) (currentY - maxY));

        // left border
        float distance = dX;
        targetX = 0;
        targetY = currentY;

        if (xBorder < distance) {
            // right border
            distance = xBorder;
            targetX = maxX;
        }
        // A strictly closer top or bottom border wins over the x borders, keeping the current x.
        if (dY < distance) {
            // top border
            distance = dY;
            targetX = currentX;
            targetY = 0;
        }
        if (yBorder < distance) {
            // bottom border
            targetX = currentX;
            targetY = maxY;
        }

        // final safety check
        if (targetX < 0) targetX = 0;
        if (targetY < 0) targetY = 0;
        if (targetY > maxY) targetY = maxY;
        if (targetX > maxX) targetX = maxX;
    }

    // start scrolling/post event at (new) position
    public void setPosition(int x, int y) {
        // Resets start and target too, so a later timer tick does not pull back to an old fling.
        currentX = x;
        currentY = y;
        startX = x;
        startY = y;
        targetX = x;
        targetY = y;
        callback.onViewportMoved(x, y);
    }

    public void stop(boolean resetTarget) {
        animator.cancel();

        // finalize
        if (!resetTarget)
            callback.onViewportMoved(targetX, targetY);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // evaluate only
        if (totalTime > DURATION_MS) {
            // Past 400 ms the viewport is set on the target even if the motion has not quite
            // reached it.
            stop(false);
            return;
        }

        updatePosition(totalTime);
    }

    public void fling(int scrollX, int scrollY, int winXmax, int winYmax, float velX, float velY) {

        boolean doAnimation = true;
        // Any running fling is cancelled first without reporting its target.
        stop(true);

        // adapt scroll position
        if (scrollX < 0) {
            scrollX = 0;
            doAnimation = false;
        }
        if (scrollY < 0) {
            scrollY = 0;
            doAnimation = false;
        }
        // A start outside the window is clamped and the fling becomes an immediate jump with no
        // animation.
        if (scrollX > winXmax) {
            scrollX = winXmax;
            doAnimation = false;
        }
        if (scrollY > winYmax) {
            scrollY = winYmax;
            doAnimation = false;
        }

        // store common limits
        currentX = scrollX;
        currentY = scrollY;
        startX = scrollX;
        startY = scrollY;
        targetX = scrollX;
        targetY = scrollY;

        // store view bounds for animation
        maxX = winXmax;
        maxY = winYmax;

        // convert velocities
        velocityX = velX / 1000.0f;
        velocityY = velY / 1000.0f;

        /* estimate a valid target position:
         * follow the fling direction up to the border that is hit first
         */
        if (Math.abs(velocityX) < 0.005 * width && Math.abs(velocityY) < 0.005 * height) {
            // deem fling too slow for animation
            velocityX = 0;
            velocityY = 0;
            clampTarget();
        } else {

            double t = 0.0f;

            // Each branch takes the border that is reached first along the straight line; a zero
            // velocity on one axis makes its time infinite or NaN and steers the choice.
            if (velocityX < 0.0) {
                if (velocityY < 0.0) {
                    double tX0 = -(currentX) / velocityX;
                    double tY0 = -(currentY) / velocityY;
                    if (tX0 < tY0) {
                        // hit left border
                        t = -(currentX) / velocityX;
                        targetX = 0;
                        targetY = (int) (currentY + t * velocityY);
                    } else {
                        // hit top border
                        t = -(currentY) / velocityY;
                        targetX = (int) (currentX + t * velocityX);
                        targetY = 0;
                    }
                } else {
                    double tX0 = -(currentX) / velocityX;
                    double tYd = (winYmax - currentY) / velocityY;
                    if (tX0 < tYd) {
                        // hit left border
                        t = -(currentX) / velocityX;
                        targetX = 0;
                        targetY = (int) (currentY + t * velocityY);
                    } else {
                        // hit bottom border
                        t = (winYmax - currentY) / velocityY;
                        targetX = (int) (currentX + t * velocityX);
                        targetY = winYmax;
                    }
                }
            } else {
                if (velocityY < 0.0) {
                    double txWdth = (winXmax - currentX) / velocityX;
                    double tY0 = -(currentY) / velocityY;
                    if (txWdth < tY0) {
                        // hit right border
                        t = (winXmax - currentX) / velocityX;
                        targetX = winXmax;
                        targetY = (int) (currentY + t * velocityY);
                    } else {
                        // hit top border
                        t = -(currentY) / velocityY;
                        targetX = (int) (currentX + t * velocityX);
                        targetY = 0;
                    }
                } else {
                    double txWdth = (winXmax - currentX) / velocityX;
                    double tyHght = (winYmax - currentY) / velocityY;
                    if (txWdth < tyHght || Double.isNaN(tyHght)) {
                        // hit right border
                        t = (winXmax - currentX) / velocityX;
                        targetX = winXmax;
                        targetY = (int) (currentY + t * velocityY);
                    } else {
                        // hit bottom border
                        t = (winYmax - currentY) / velocityY;
                        targetX = (int) (currentX + t * velocityX);
                        targetY = winYmax;
                    }
                }
            }
        }

        if (doAnimation) {

            /* calculate constant acceleration
            --> 0.5f * a * t^2 + v0 * t + s0 = target
            --> a = (2 * (target - v0 * t - s0)) / t^2 */
            accelerationX = (2 * (targetX - velocityX * DURATION - startX)) / (double)DURATION / (double)DURATION;
            accelerationY = (2 * (targetY - velocityY * DURATION - startY)) / (double)DURATION / (double)DURATION;

            // start animating
            animator.setCurrentPlayTime(0L);
            animator.setTimeListener(this);
            animator.start();
        } else {
            // simply update position
            callback.onViewportMoved(targetX, targetY);
        }
    }
}
