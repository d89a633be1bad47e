package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import enginestub.IncomingStub;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Files the peer of an incoming session sends to this device, and the all-files access it needs. */
@RunWith(RobolectricTestRunner.class)
public class IncomingFilesTest {

    private static int acceptedSession(FragmentActivity a, long kind) throws Exception {
        int id = IncomingStub.raiseIncomingRequest(IncomingSessionTest.PEER, "Ada Fictional", kind, false);
        LaunchApp.settle();
        DialogFragment accept = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AcceptDialog_" + id);
        ((AlertDialog) accept.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();
        return id;
    }

    @Test
    public void offeredFilesArriveInDownloadsWhenTheUserAccepts() throws Exception {
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        LaunchApp.settle();
        int id = acceptedSession(a, IncomingStub.SESSION_FILES);

        IncomingStub.peerOffersFile(id, "report.txt", "quarterly numbers");
        LaunchApp.settle();
        View acceptFiles = a.findViewById(R.id.button_incoming_accept_files);
        assertTrue(acceptFiles.isActivated());
        acceptFiles.performClick();
        LaunchApp.settle();

        File received = new File(MainApplication.getDownloadDir(RuntimeEnvironment.getApplication()), "report.txt");
        assertEquals("quarterly numbers", new String(Files.readAllBytes(received.toPath()), "UTF-8"));
        assertEquals(100, MainApplication.getInstance().getTransferProgress());
    }

    @Test
    public void fileManagerOfThePeerAsksForAllFilesAccessInTheAppInFront() throws Exception {
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        LaunchApp.settle();
        int id = acceptedSession(a, IncomingStub.SESSION_FILES);
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);

        IncomingStub.peerOpensFileManager(id);
        LaunchApp.settle();
        // the app's own explanation before the system's all-files settings
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("GenericMsg_1"));
    }

    @Test
    public void fileManagerOfThePeerAsksForAllFilesAccessByNotification() throws Exception {
        ActivityController<?> c = LaunchApp.start();
        LaunchApp.settle();
        int id = acceptedSession((FragmentActivity) c.get(), IncomingStub.SESSION_FILES);
        c.pause().stop();
        LaunchApp.settle();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // the user has not granted "All files access"
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);

        IncomingStub.peerOpensFileManager(id);
        LaunchApp.settle();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(701);
        assertNotNull(n);
        n.actions[1].actionIntent.send(); // Cancel
        LaunchApp.settle();
        assertNull(shadowOf(nm).getNotification(701));
    }
}
