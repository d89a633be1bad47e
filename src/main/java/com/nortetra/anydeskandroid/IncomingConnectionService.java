/*
 * Runs as a foreground service for an incoming session and mirrors the remote pointer on screen.
 * onCreate makes a main-looper handler and a PointerOverlayView, then registers callback with the
 * native layer. Each input event is handled on the main thread: the button bits update
 * buttonState, the transformed position moves the overlay, and a press or release shows or hides
 * the pointer. On a press without draw-over-apps permission it may open the overlay settings once
 * per session. onStartCommand resets that flag and buttonState.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import app.input.EnabledFlag;
import app.input.SettingKey;
import app.modes.MouseEventFlags;

import com.nortetra.anydeskandroid.gui.element.PointerOverlayView;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

// Foreground service that shows the notification for an incoming connection.
public class IncomingConnectionService extends Service {
    private final Logging log = new Logging("IncomingConnectionService");
    /**
     * Written only inside runnables posted to the main looper, so every event reuses this one
     * instance.
     */
    private final PointF touchPoint = new PointF(0, 0); // don't instantiate every time

    /**
     * Set after the first permission prompt of a session and cleared in onStartCommand.
     */
    private boolean overlayRequested;
    /**
     * Bit set of the left, right and middle down flags currently held, as accumulated by
     * updateButtonState.
     */
    private int buttonState;
    private Handler handler;
    private PointerOverlayView overlayView;


    // receives the remote pointer position and button state
    JniAdExt.InputListener callback = new JniAdExt.InputListener() {
        // The work is posted to the main-looper handler, so view updates run on the main thread
        // whichever thread delivers the event.
        public void onInputEvent(final int x, final int y, final int buttonMask, String popupMenuId, int incomingSessionId) {
            // Update the overlay pointer position
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The earlier state is kept so that press and release transitions can be
                    // detected after the update.
                    int previousButtonState = buttonState;
                    updateButtonState(buttonMask);

                    // The field is read once, so the same view is used for the whole event even if
                    // onDestroy clears it.
                    PointerOverlayView overlayView = IncomingConnectionService.this.overlayView;
                    if (overlayView != null) {
                        touchPoint.x = x;
                        touchPoint.y = y;
                        // transformPoint maps the coordinates in place, and its return value
                        // decides whether the pointer moves.
                        boolean mirror = MainApplication.getInstance().transformPoint(touchPoint);
                        if (mirror) {
                            overlayView.updatePosition((int) touchPoint.x, (int) touchPoint.y);
                        }

                        // Show the pointer while a button is pressed, hide it on release
                        if (buttonState != 0 && previousButtonState == 0) {
                            overlayView.show();
                        }
                        // Hides only when no buttons remain held. For example, pressing right
                        // while left is down keeps the pointer visible until both are released.
                        if (buttonState == 0 && previousButtonState != 0) {
                            overlayView.hidePointer();
                        }

                        // Ask for permission to be able to draw over other apps
                        if (buttonState != 0 && previousButtonState == 0 && !AppUtils.isBeforeMarshmallow()
                                && !Settings.canDrawOverlays(IncomingConnectionService.this) && !overlayRequested) {
                            // Reached only on a press transition, on Marshmallow or later, when
                            // the permission is missing and has not yet been requested this
                            // session. A disabled setting skips the prompt but still marks it as
                            // requested.
                            long flag = JniAdExt.getLongParam(SettingKey.KEY_UI_ENABLE_DIALOG_OVERLAY_PERMISSION);
                            if (flag == EnabledFlag.disabled.getValue()) {
                                log.info("requesting overlay permission disabled");
                            } else {
                                log.info("requesting overlay permission");
                                if (AppUtils.openOverlaySettings(IncomingConnectionService.this, log)) {
                                    AppUtils.showLongToast(IncomingConnectionService.this,
                                            JniAdExt.translate("ad.msg.permission_overlay.android"));
                                } else {
                                    AppUtils.showLongToast(IncomingConnectionService.this,
                                            JniAdExt.translate("ad.msg.overlay_failed.android"));
                                }
                            }
                            overlayRequested = true; // don't ask again until the next incoming session
                        }
                    }
                }
            });
        }
    };

    /**
     * Down flags set bits and up flags clear them, and all downs are applied first. So a mask with
     * both left_down and left_up leaves left released. Example: from state 0, the mask
     * left_down|right_down sets both bits; a later left_up leaves only right_down.
     */
    private void updateButtonState(int buttonBits) {
        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.left_down.getValue())) {
            buttonState |= MouseEventFlags.left_down.getValue();
        }
        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.right_down.getValue())) {
            buttonState |= MouseEventFlags.right_down.getValue();
        }
        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.middle_down.getValue())) {
            buttonState |= MouseEventFlags.middle_down.getValue();
        }

        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.left_up.getValue())) {
            buttonState &= ~MouseEventFlags.left_down.getValue();
        }
        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.right_up.getValue())) {
            buttonState &= ~MouseEventFlags.right_down.getValue();
        }
        if (AppUtils.hasIntFlags(buttonBits, MouseEventFlags.middle_up.getValue())) {
            buttonState &= ~MouseEventFlags.middle_down.getValue();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting to the main looper lets the input callback touch the overlay view on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        overlayView = new PointerOverlayView(IncomingConnectionService.this);

        JniAdExt.setInputListener(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The native listener is removed before the overlay is destroyed, so no new events target
        // it.
        handler = null;
        JniAdExt.setInputListener(null);
        callback = null;

        // The field is cleared before destroy, so a runnable already queued sees null and skips
        // the overlay.
        PointerOverlayView tmp = overlayView;
        overlayView = null;
        if (tmp != null) {
            tmp.destroy();
        }
        MainApplication.getInstance().onServiceStopped(getClass());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int sessionId = 0, fgs_type = 0;
        long cid = 0, features = 0;
        String name = "unknown";
        byte[] imgdata = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                sessionId = bundle.getInt("session_idx", 0);
                name = bundle.getString("name", name);
                cid = bundle.getLong("cid", 0);
                imgdata = bundle.getByteArray("imgdata");
                // With no default given, a missing "features" extra reads as 0.
                features = bundle.getLong("features");
                fgs_type = bundle.getInt("fgs_type", 0);
            }
        }

        MainApplication app = MainApplication.getInstance();

        try {
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
            Notification notification = notificationHelper.buildConnectionNotification(this.getApplicationContext(),
                    sessionId, name, cid, imgdata, features);
            // The three-argument startForeground with a service type exists only on API 29 and
            // later, so older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(200, notification, fgs_type);
            } else {
                startForeground(200, notification);
            }
        } catch (SecurityException e) {
            String message = "cannot start capture service: " + e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log.explode(message);
            } else {
                log.error(message);
            }
        }

        // Reset on each start, so every new incoming session begins with no buttons held and may
        // prompt once.
        overlayRequested = false;
        buttonState = 0;

        app.onServiceStarted(getClass());
        return START_STICKY;
    }
}
