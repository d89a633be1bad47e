package com.nortetra.anydeskandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetra.jni.JniAdExt;

/**
 * The dismiss button of the incoming request notification: rejects the request it names and
 * removes the notification.
 */
public class DismissIncomingRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("session_idx")) {
            JniAdExt.onRejectSession(intent.getIntExtra("session_idx", 0));
        }
        new NotificationHelper(context.getApplicationContext()).cancelIncomingRequestNotification();
    }
}
