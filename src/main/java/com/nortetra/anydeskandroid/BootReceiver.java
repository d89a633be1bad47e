/*
 * Device admin receiver that only logs each broadcast it receives, including the action when an
 * intent is present.
 */
package com.nortetra.anydeskandroid;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetra.jnilib.Logging;

public class BootReceiver extends DeviceAdminReceiver {
    private final Logging log;

    public BootReceiver() {
        log = new Logging("BootReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent still produces a log line, just without an action.
        String message = (intent != null) ? ("boot completed " + intent.getAction()) : "boot completed";
        log.info(message);
    }
}
