package com.nortetra.anydeskandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The cancel button of the all-files-access notification: removes the notification without
 * opening the app.
 */
public class DismissFileManagerSystemPermissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationHelper(context.getApplicationContext()).cancelAllFilesNotification();
    }
}
