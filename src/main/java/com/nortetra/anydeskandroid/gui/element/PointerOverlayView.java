/*
 * Draws a pointer icon in a full-screen, untouchable overlay window so a position can be marked
 * above other apps. updatePosition and show add the window lazily on first use; the first position
 * update waits for layout, and after that each update moves the pointer at once. needsLayout links
 * the two paths: it is set when the window is added and cleared by the first onLayout, which posts
 * the first update. The pointer view gets hideTask, which removes the window; destroy removes the
 * window and releases the pointer view.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nortetra.jnilib.Logging;
import app.netinfo.AppSettings;

public class PointerOverlayView extends FrameLayout {
    private final Logging logger = new Logging("OverlayView");
    /**
     * True only while the window has been added; any failed add or remove sets it back to false,
     * so the next update or show tries to add it again.
     */
    private boolean attached;

    private int touchX;
    private int touchY;
    private int pointerHeight;
    private int pointerWidth;

    /**
     * Set before the window is added and cleared by the first onLayout; while it is set,
     * updatePosition only stores coordinates.
     */
    private boolean needsLayout;

    private PointerView pointerView = null;

    public PointerOverlayView(Context context) {
        super(context);

        init(context);
    }

    /**
     * API 26 and later use TYPE_APPLICATION_OVERLAY, and older releases use TYPE_SYSTEM_OVERLAY.
     */
    private int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    private void init(Context context) {
        attached = false;

        setContentDescription("pointer_overlay");

        Point size = getPointerSize();
        pointerWidth = size.x;
        pointerHeight = size.y;

        pointerView = new PointerView(context);
        // The pointer starts invisible and appears only after show is called.
        pointerView.setVisibility(View.INVISIBLE);

        LayoutParams layoutParams = new LayoutParams(pointerWidth, pointerHeight);
        addView(pointerView, layoutParams);
        // hideTask removes the overlay window when it runs.
        pointerView.setHideCallback(hideTask);
    }

    private void addOverlayWindow() {
        try {
            Point size = getPointerSize();
            // The size is read again on each attach, so a DPI change since the last attach resizes
            // the pointer view before the window is added.
            if (size.x != pointerWidth || size.y != pointerHeight) {
                pointerWidth = size.x;
                pointerHeight = size.y;
                if (pointerView != null) {
                    LayoutParams layoutParams = (LayoutParams) pointerView.getLayoutParams();
                    layoutParams.width = pointerWidth;
                    layoutParams.height = pointerHeight;
                    pointerView.setLayoutParams(layoutParams);
                }
            }

            int windowType = getOverlayWindowType();
            // The window fills the screen without taking focus or touches, so input reaches
            // whatever lies below it, and it may extend past the screen edges.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, // width
                                                                               WindowManager.LayoutParams.MATCH_PARENT, // height
                                                                               0, // x
                                                                               0, // y
                                                                               windowType, // type
                                                                               WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | // flags
                                                                               WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | // flags
                                                                               WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | // flags
                                                                               WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, // flags
                                                                               PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.setTitle("NorteTraPointer");

            needsLayout = true;

            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Any failure while adding is caught and logged, and attached stays false.
            windowManager.addView(this, params);

            attached = true;
        } catch (Exception e) {
            logger.warn("cannot create overlay: " + e.getMessage());
            attached = false;
        }
    }

    private Point getPointerSize() {
        // The 48-pixel icon is scaled from a 160 dpi baseline on each axis. For example, 48 at 320
        // dpi gives 48 * 320 / 160 = 96 pixels, and 48 at 240 dpi gives 72.
        int rawIconSize = 48; // raw pointer icon size
        int rawWidth = rawIconSize;
        int rawHeight = rawIconSize;

        float scaleX = AppSettings.getXDpi();
        float scaleY = AppSettings.getYDpi();

        int scaledWidth = (int) (rawWidth * scaleX / 160.0f);
        int scaledHeight = (int) (rawHeight * scaleY / 160.0f);

        Point point = new Point();
        point.x = scaledWidth;
        point.y = scaledHeight;
        return point;
    }

    private void updatePointerPosition() {
        if (pointerView == null) {
            return;
        }

        int[] location = new int[2];
        getLocationOnScreen(location);

        // Touch coordinates are screen-based, so the overlay's own screen location is subtracted
        // to get positions inside the window.
        int physLeft = touchX - location[0];
        int physTop = touchY - location[1];
        int pointerWidth = pointerView.getWidth();
        int pointerHeight = pointerView.getHeight();

        FrameLayout.LayoutParams llp = (LayoutParams) pointerView.getLayoutParams();
        // Centers the pointer on the touch point. For example, a touch at (500, 300) with a 96 by
        // 96 pointer and the window at (0, 0) gives margins of 452 and 252.
        llp.leftMargin = physLeft - pointerWidth / 2;
        llp.topMargin = physTop - pointerHeight / 2;
        llp.rightMargin = -pointerWidth;
        llp.bottomMargin = -pointerHeight;
        pointerView.setLayoutParams(llp);
    }

    public void destroy() {
        // The window is removed first. pointerView is nulled before release, so later calls to
        // updatePosition, show or hidePointer skip the released view.
        removeOverlayWindow();

        PointerView pv = pointerView;
        pointerView = null;

        if (pv != null) {
            pv.release();
        }
    }

    public void updatePosition(int x, int y) {
        touchX = x;
        touchY = y;

        // The first update adds the window, which sets needsLayout, so the check below skips the
        // direct move until layout has run.
        if (!attached) {
            addOverlayWindow();
        }

        if (!needsLayout) {
            updatePointerPosition();
            if (pointerView != null) {
                pointerView.onPositionChanged();
            }
        }
    }

    public void show() {
        if (!attached) {
            addOverlayWindow();
        }

        if (pointerView != null) {
            pointerView.show();
        }
    }

    public void hidePointer() {
        if (pointerView != null) {
            pointerView.hide();
        }
    }

    public void removeOverlayWindow() {
        // attached is reset even when removeView throws, for example because the view was never
        // added.
        try {
            WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            m.removeView(this);
        } catch (Exception e) {
            logger.warn("cannot remove overlay: " + e.getMessage());
        }

        attached = false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once per attach. The update is posted, so getLocationOnScreen runs after this
        // layout pass has finished.
        if (needsLayout) {
            needsLayout = false;
            post(new Runnable() {
                @Override
                public void run() {
                    updatePointerPosition();
                    if (pointerView != null) {
                        pointerView.onPositionChanged();
                    }
                }
            });
        }
    }

    /**
     * Removes the overlay window when the pointer view runs this callback.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            removeOverlayWindow();
        }
    };
}
