package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import com.nortetra.anydeskandroid.LaunchApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The boot receiver logs the boot; the app's notification channels exist once it has started. */
@RunWith(RobolectricTestRunner.class)
public class BootAndChannelsTest {

    @Test
    public void bootIsLoggedAndChannelsExist() throws Exception {
        LaunchApp.start();
        LaunchApp.settle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LaunchApp.settle();
        assertTrue(ShadowLog.getLogsForTag("BootReceiver").stream()
                .anyMatch(l -> l.msg.equals("boot completed " + Intent.ACTION_BOOT_COMPLETED)));

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NotificationChannel status = nm.getNotificationChannel("nortetra");
        NotificationChannel headsUp = nm.getNotificationChannel("nortetra_headsup");
        assertEquals(NotificationManager.IMPORTANCE_LOW, status.getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, headsUp.getImportance());
    }
}
