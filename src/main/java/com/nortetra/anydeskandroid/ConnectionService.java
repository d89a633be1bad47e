/*
 * Keeps the app in the foreground with one notification. It shows file playback when a "filename"
 * extra is given, and otherwise a connected-session notice built from the peer name, id and
 * optional image. Extras are read with defaults, so a missing intent or bundle yields name
 * "unknown" and id 0. The service reports itself to MainApplication as started even when going to
 * the foreground failed.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.File;
import java.io.IOException;

// Foreground service that shows the notification for an active connection.
public class ConnectionService extends Service {
    private final Logging log = new Logging("ConnectionService");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().onServiceStopped(getClass());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = "unknown";
        long cid = 0;
        Bitmap bitmap = null;
        String filePath = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            byte[] imgdata = null;
            if (bundle != null) {
                filePath = bundle.getString("filename");
                name = bundle.getString("name", name);
                cid = bundle.getLong("cid", 0);
                imgdata = bundle.getByteArray("imgdata");
            }
            // The image is decoded only when present. A decode IOException is logged and the
            // notice is built without an image.
            if (imgdata != null) {
                try {
                    bitmap = JniAdExt.decodeBitmap(imgdata);
                } catch (IOException e) {
                    log.warn("cannot decode user image: " + e.getMessage());
                }
            }
        }

        try {
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
            // Only the file name, not the full path, is shown in the playback notification.
            if (filePath != null) {
                Notification notification = notificationHelper.buildPlaybackNotification(this.getApplicationContext(),
                        new File(filePath).getName());
                // Both variants use id 300, so a later start replaces the notification rather than
                // adding another.
                startForeground(300, notification);
            } else {
                String formattedSize = AppUtils.formatSizeDefault(name, cid);
                Notification notification =
                        notificationHelper.buildSessionConnectedNotification(this.getApplicationContext(), formattedSize
                                , bitmap);
                startForeground(300, notification);
            }
        } catch (SecurityException e) {
            String message = "cannot start connection service: " + e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log.explode(message);
            } else {
                log.error(message);
            }
        }
        // Reached even after a SecurityException, so the service counts as started either way.
        MainApplication.getInstance().onServiceStarted(getClass());

        // If the system restarts the service, the null intent produces the session notice with the
        // default name and id 0.
        return START_STICKY;
    }
}
