// Stand-in for the Samsung Knox SDK class com.samsung.android.knox.remotecontrol.RemoteInjection (the
// SDK is not served by any package registry). Only the members the app calls. Without an active
// Knox licence the SDK injects nothing, and licence activation always fails here: every injection
// reports failure.
package com.samsung.android.knox.remotecontrol;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class RemoteInjection {
    public boolean injectPointerEvent(MotionEvent event, boolean sync) {
        return false;
    }

    public boolean injectKeyEvent(KeyEvent event, boolean sync) {
        return false;
    }
}
