/*
 * Reduces raw touches on a view to one press, move and release sequence with a fling velocity,
 * reported through GestureCallback. Coordinates are shifted by the view's position in its window.
 * A second finger ends the gesture at once with a zero-velocity release. Cancel events report
 * onCancel only while a drag is under way. The gesture methods are synchronized, but reset is not.
 */
package com.nortetra.anydeskandroid;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class TouchGestureHandler implements View.OnTouchListener {
	public interface GestureCallback {
		void onPress(float x, float y);
		void onMove(float x, float y);
		void onRelease(float vx, float vy);
		void onCancel();
	}

	/**
	 * Counts the pointers seen since the gesture began; it is forced back to 0 whenever
	 * multi-touch ends the gesture.
	 */
	private int pointerCount = 0;
	/**
	 * True from the first press until its release or cancel; it gates moves and the cancel
	 * callback.
	 */
	private boolean dragging = false;
	private final GestureCallback callback;
	/**
	 * Obtained once and reused for every gesture; it is cleared on each first press.
	 */
	private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
	private int mActivePointerId;

	public TouchGestureHandler(GestureCallback callback) {
		this.callback = callback;
	}

	private synchronized void endGesture(MotionEvent motionEvent) {
		if (dragging) {
			callback.onCancel();
		}
		dragging = false;
		pointerCount = 0;
	}

	private synchronized void startGesture(MotionEvent motionEvent, int deltaX, int deltaY) {
		pointerCount++;
		// Only the first pointer starts a drag; it records that pointer and seeds the tracker with
		// a shifted copy of the event.
		if (pointerCount == 1) {
			float x = motionEvent.getX() + deltaX;
			float y = motionEvent.getY() + deltaY;
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getActionMasked(), x, y, motionEvent.getMetaState()));
			mActivePointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
			callback.onPress(x, y);
			dragging = true;
		} else {
			// Example: a down gives count 1 and onPress. A pointer-down makes it 2, so
			// onRelease(0,0) fires and the count drops to 0. Later ups take it to -1, which
			// releaseGesture resets without any callback.
			callback.onRelease(0, 0);
			dragging = false;
			pointerCount = 0;
		}
	}

	private synchronized void moveGesture(MotionEvent motionEvent, int deltaX, int deltaY) {
		if (!dragging) {
			return;
		}
		int pointerCount = motionEvent.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			// Only events that carry the tracked pointer produce a move.
			if (motionEvent.getPointerId(i) == mActivePointerId) {
				float x = motionEvent.getX() + deltaX;
				float y = motionEvent.getY() + deltaY;
				// A shifted copy keeps the tracker in window coordinates; the copy is recycled
				// after use.
				MotionEvent dup = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getActionMasked(), x, y, motionEvent.getMetaState());
				mVelocityTracker.addMovement(dup);
				dup.recycle();
				callback.onMove(x, y);
			}
		}
	}

	private synchronized void releaseGesture(MotionEvent motionEvent) {
		int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
		pointerCount--;
		if (pointerCount == 0) {
			if (pointerId == mActivePointerId && dragging) {
				// 1000 gives velocities in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float xVelocity = mVelocityTracker.getXVelocity(pointerId);
				float yVelocity = mVelocityTracker.getYVelocity(pointerId);
				callback.onRelease(xVelocity, yVelocity);
				dragging = false;
			}
		} else {
			// A count other than zero ends tracking without any callback.
			pointerCount = 0;
		}
	}

	/**
	 * Clears the counters without callbacks and without clearing the tracker.
	 */
	public void reset() {
		pointerCount = 0;
		dragging = false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The view's window offset is added to each event coordinate.
		int[] viewPos = new int[2];
		view.getLocationInWindow(viewPos);
		int deltaX = viewPos[0];
		int deltaY = viewPos[1];
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(motionEvent, deltaX, deltaY);
				return true;
			case MotionEvent.ACTION_UP:
				releaseGesture(motionEvent);
				return true;
			case MotionEvent.ACTION_MOVE:
				moveGesture(motionEvent, deltaX, deltaY);
				return true;
			case MotionEvent.ACTION_CANCEL:
				endGesture(motionEvent);
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				startGesture(motionEvent, deltaX, deltaY);
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				releaseGesture(motionEvent);
				return true;
		}
		// Every event is consumed, including action types not handled above.
		return true;
	}
}
