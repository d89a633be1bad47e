/*
 * Pans a view over a remote screen, keeping the offset both in pixels and as fractions of the
 * remote size (zoomX, zoomY). Touches go through TouchGestureHandler. A press within 500 ms of the
 * previous one drags the viewport; other touches go to the pie-menu listener. FlingScroller
 * animates movement and reports back through the inner viewportListener, which updates the offset
 * and the fractions and passes them on to viewportListenerOut.
 */
package com.nortetra.anydeskandroid;

import android.view.MotionEvent;
import android.view.View;

import com.nortetra.anydeskandroid.gui.FlingScroller;

import pie.PieMenuListener;

public class RemoteViewport implements View.OnGenericMotionListener, View.OnTouchListener {
    private int remoteWidth;
    private int remoteHeight;
    /**
     * Offset as a fraction of the remote size; for example, offset 480 on width 1920 gives 0.25.
     */
    private double zoomX;
    private double zoomY;
    private final FlingScroller dragger;
    private final PieMenuListener sessionController;
    private final ViewportListener viewportListenerOut;
    private final TouchGestureHandler touchHandler;
	private long lastTapTime;
	private int offsetX;
	private int offsetY;
	/**
	 * Decides whether moves, releases and cancels pan the viewport or go to the pie menu.
	 */
	private boolean touchDragging = false;

    public RemoteViewport(ViewportListener viewportListenerOut, PieMenuListener sessionController, int remoteWidth, int remoteHeight, double windowWidth, double windowHeight) {
        this.viewportListenerOut = viewportListenerOut;
        this.sessionController = sessionController;
        this.remoteWidth = remoteWidth;
        this.remoteHeight = remoteHeight;
        this.zoomX = 1.0;
        this.zoomY = 0.5;
		// The initial offset comes from the starting fractions; a 1920x1080 remote gives (1920,
		// 540).
		this.offsetX = (int) (zoomX * remoteWidth);
		this.offsetY = (int) (zoomY * remoteHeight);
        touchHandler = new TouchGestureHandler(gestureCallback);
        dragger = new FlingScroller(viewportListener, windowWidth, windowHeight);
        lastTapTime = 0;
    }

    public void setRemoteSize(int width, int height) {
        remoteWidth = width;
        remoteHeight = height;
        // Reapplies the current fractions, so the position scales with the new size.
        setZoom(zoomX, zoomY);
    }

    public void setZoom(double zoomX, double zoomY) {
        this.zoomX = zoomX;
        this.zoomY = zoomY;
	    // Calls dragger.stop(true) before the size check, so it runs even when the remote size is
	    // zero.
	    setDragging(true);
        if (remoteWidth <= 0 || remoteHeight <= 0) {
            return;
        }
		// The position is set from the fractions, then a zero-velocity fling starts from the
		// current offsets within the remote bounds.
		dragger.setPosition((int) (remoteWidth * zoomX), (int) (remoteHeight * zoomY));
	    dragger.fling(offsetX, offsetY, remoteWidth, remoteHeight, 0, 0);
	}

	private void setTouchDragging(boolean dragging) {
		touchDragging = dragging;
	}

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return touchHandler.onTouch(v, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchHandler.onTouch(v, event);
    }

	private final TouchGestureHandler.GestureCallback gestureCallback = new TouchGestureHandler.GestureCallback() {
		private float startX;
		private float startY;
		private float originX;
		private float originY;

		@Override
		public void onPress(float x, float y) {
			// A new press halts any running fling.
			dragger.stop(true);
			startX = x;
			startY = y;
			originX = offsetX;
			originY = offsetY;
			long now = AppUtils.getUptimeMillis();
			long delta = now - lastTapTime;
			// a second tap within 500 ms starts dragging the viewport
			if (delta > 500L) {
				// A slow tap only reports a reset; touchDragging stays false, so the gesture goes
				// to the pie menu.
				viewportListenerOut.onReset();
			} else {
				setTouchDragging(true);
			}
			// Updated on every press, so each tap is timed against the tap just before it.
			lastTapTime = now;
		}

		@Override
		public void onCancel() {
			if (touchDragging) {
				// A zero-velocity fling settles the viewport where the drag left it.
				dragger.fling(offsetX, offsetY, remoteWidth, remoteHeight, 0, 0);
				touchDragging = false;
			} else {
				sessionController.onPieDismiss();
			}
		}

		@Override
		public void onRelease(float vx, float vy) {
			if (touchDragging) {
				dragger.fling(offsetX, offsetY, remoteWidth, remoteHeight, vx, vy);
				touchDragging = false;
			} else {
				sessionController.onPieRelease();
			}
		}

		@Override
		public void onMove(float x, float y) {
			if (touchDragging) {
				// The offset follows the finger relative to the press point: origin 100, press x
				// 50 and current x 10 give 60.
				offsetX = (int) (originX + x - startX);
				offsetY = (int) (originY + y - startY);

				// Clamped to 0..remoteWidth and 0..remoteHeight; for example, -20 becomes 0.
				if (offsetX < 0) {
					offsetX = 0;
				}
				if (offsetX > remoteWidth) {
					offsetX = remoteWidth;
				}
				if (offsetY < 0) {
					offsetY = 0;
				}
				if (offsetY > remoteHeight) {
					offsetY = remoteHeight;
				}

				viewportListenerOut.onViewportMoved(offsetX, offsetY);
			} else {
				sessionController.onPieMoved((int) x, (int) y);
			}
		}
	};

    private final ViewportListener viewportListener = new ViewportListener() {
        @Override
        public void onViewportMoved(int x, int y) {
            offsetX = x;
            offsetY = y;
            // These guards avoid division by zero; on a zero size the fraction keeps its old
            // value.
            if (remoteWidth > 0) {
                zoomX = (double) offsetX / remoteWidth;
            }
            if (remoteHeight > 0) {
                zoomY = (double) offsetY / remoteHeight;
            }
            viewportListenerOut.onViewportMoved(x, y);
        }

        @Override
        public void onReset() {
	        viewportListenerOut.onReset();
        }
    };

	public double getZoomX() {
		return zoomX;
	}

	public double getZoomY() {
		return zoomY;
	}

	public void resetTouch() {
		touchHandler.reset();
	}

	public void setDragging(boolean dragging) {
		dragger.stop(dragging);
	}
}
