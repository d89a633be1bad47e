/*
 * Enumerates quick actions identified by integer codes. Each carries an optional Runnable that
 * calls one JniAdExt function. fromCode maps a stored code back to its constant, and runAction
 * executes that constant's action.
 */
package com.nortetra.anydeskandroid;

import com.nortetra.jni.JniAdExt;

public enum QuickAction {
    /**
     * Has no action, so its runAction does nothing.
     */
    ACTION_NONE(0, null),
    ACTION_CLOSE_PANEL(1, new Runnable() {
        @Override
        public void run() {
            JniAdExt.closePanel();
        }
    }),
    ACTION_WOL_RECONNECT(2, new Runnable() {
        @Override
        public void run() {
            JniAdExt.wolReconnect();
        }
    }),
    ACTION_WOL_WAKE(3, new Runnable() {
        @Override
        public void run() {
            JniAdExt.wolWake();
        }
    });
    
    private final int code;
    private final Runnable action;

    QuickAction(int code, Runnable action) {
        this.code = code;
        this.action = action;
    }

    public int getCode() {
        return code;
    }

    public void runAction() {
        if (action != null) {
            action.run();
        }
    }

    /**
     * Linear search over all constants; an unknown code such as 7 falls back to ACTION_NONE
     * instead of failing.
     */
    public static QuickAction fromCode(int code) {
        for (QuickAction v : values()) {
            if (v.getCode() == code) {
                return v;
            }
        }
        return ACTION_NONE;
    }
}
