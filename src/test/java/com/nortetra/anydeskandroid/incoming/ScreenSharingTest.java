package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroid.IncomingConnectionService;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.gui.element.PointerOverlayView;
import com.nortetra.anydeskandroif.R;
import enginestub.IncomingStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** An accepted desktop session: capture permission, the sharing service, the pointer overlay, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest {

    @Test
    public void acceptedDesktopSessionSharesTheScreenUntilTheUserQuits() throws Exception {
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        LaunchApp.settle();
        int id = IncomingStub.raiseIncomingRequest(IncomingSessionTest.PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();
        DialogFragment accept = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AcceptDialog_" + id);
        ((AlertDialog) accept.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();

        // the engine's startCapture: the system's screen capture consent is asked
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult consent = sa.getNextStartedActivityForResult();
        assertNotNull(consent);
        sa.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        LaunchApp.settle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IncomingConnectionService.class.getName(), started.getComponent().getClassName());
        IncomingConnectionService service = Robolectric.buildService(IncomingConnectionService.class, started)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertTrue(shadowOf(n).getContentText().toString().contains("Ada Fictional"));

        // the peer presses its left button: the pointer overlay appears over other apps
        IncomingStub.peerPointer(100, 200, 0x0001);
        LaunchApp.settle();
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v instanceof PointerOverlayView));

        // Exit in the drawer ends the session at the engine
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        LaunchApp.settle();
        assertFalse(IncomingStub.isOpen(id));
        // the engine's stopCapture stops the sharing service (at once, or at the service manager's stop check)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        java.util.List<String> stopped = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(IncomingConnectionService.class.getName()));
    }
}
