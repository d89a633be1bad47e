/*
 * Shows file-manager transfer progress as a foreground notification. Each start command reads the
 * maximum, the progress and a completion flag from the extras. It then replaces the notification
 * under id 700 with either a progress notice or a finished notice. The service registers with
 * MainApplication on every start and unregisters in onDestroy.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.nortetra.jnilib.Logging;

public class FileManagerProgressService extends Service {

    private final Logging log = new Logging("FileManagerProgressService");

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
        // With no intent or extras, the notice shows progress 0 out of 100 and not completed.
        int max = 100;
        int progress = 0;
        boolean isCompleted = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                max = bundle.getInt("maxprogress", max);
                progress = bundle.getInt("progress", progress);
                isCompleted = bundle.getBoolean("iscomplete", isCompleted);
            }
        }

        try {
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
            Notification notification = isCompleted ?
                    notificationHelper.buildFileManagerFinishedNotification(this.getApplicationContext())
                    : notificationHelper.buildFileManagerProgressNotification(this.getApplicationContext(), max,
                    progress);
            // The id is the same on every start, so repeated commands update one notification.
            startForeground(700, notification);
        } catch (SecurityException e) {
            String message = "cannot start file manager progress service: " + e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log.explode(message);
            } else {
                log.error(message);
            }
        }

        MainApplication.getInstance().onServiceStarted(getClass());
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

}
