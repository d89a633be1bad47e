package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroif.R;
import enginestub.IncomingStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A peer asks to connect to this device: the accept dialog, the scam warning, the notification. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSessionTest {

    static final long PEER = 123456789L;

    private static DialogFragment dialog(FragmentActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static FragmentActivity startApp() throws Exception {
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        LaunchApp.settle();
        return a;
    }

    @Test
    public void requestShowsAcceptDialogAndAcceptStartsTheSession() throws Exception {
        FragmentActivity a = startApp();
        int id = IncomingStub.raiseIncomingRequest(PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();

        DialogFragment accept = dialog(a, "AcceptDialog_" + id);
        assertNotNull(accept);
        assertNull(dialog(a, "SCAM_" + id)); // the engine gives no scam warning for this peer
        Dialog d = accept.getDialog();
        String msg = ((TextView) d.findViewById(R.id.dialog_accept_msg)).getText().toString();
        assertTrue(msg, msg.contains("Ada Fictional"));
        Spinner profiles = d.findViewById(R.id.dialog_accept_profiles_list);
        assertEquals("_full_access", ((PermissionProfile) profiles.getSelectedItem()).id);
        // users read the profiles' titles, closed and open
        assertEquals("Full access", ((TextView) profiles.getSelectedView()
                .findViewById(R.id.permission_profile_item_selected_wp_text)).getText().toString());
        assertEquals("Screen sharing", ((TextView) profiles.getAdapter().getDropDownView(1, null, profiles)
                .findViewById(R.id.permission_profile_item_wp_text)).getText().toString());
        assertTrue(((CheckBox) d.findViewById(R.id.dialog_accept_permissions_detail_ctrl_checkbox)).isChecked());

        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();
        assertTrue(IncomingStub.isStarted(id));
    }

    @Test
    public void scamWarningComesFirstAndItsCancelRejects() throws Exception {
        FragmentActivity a = startApp();
        int id = IncomingStub.raiseIncomingRequest(PEER, "Bob Fictional", IncomingStub.SESSION_DESKTOP, true);
        LaunchApp.settle();

        DialogFragment scam = dialog(a, "SCAM_" + id);
        assertNotNull(scam);
        assertNotNull(dialog(a, "AcceptDialog_" + id));
        // the engine offered its scam protection profile and the app chose it
        assertEquals("_scam_protection", IncomingStub.currentProfile(id));
        ((AlertDialog) scam.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LaunchApp.settle();
        assertFalse(IncomingStub.isOpen(id));
        assertNull(dialog(a, "AcceptDialog_" + id));
    }

    @Test
    public void peerHangingUpClosesTheAcceptDialog() throws Exception {
        FragmentActivity a = startApp();
        int id = IncomingStub.raiseIncomingRequest(PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();
        assertNotNull(dialog(a, "AcceptDialog_" + id));

        IncomingStub.peerCloses(id);
        LaunchApp.settle();
        assertNull(dialog(a, "AcceptDialog_" + id));
    }

    @Test
    public void dismissAndPermissionChangesReachTheEngine() throws Exception {
        FragmentActivity a = startApp();
        int id = IncomingStub.raiseIncomingRequest(PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();
        Dialog d = dialog(a, "AcceptDialog_" + id).getDialog();

        ((CheckBox) d.findViewById(R.id.dialog_accept_permissions_detail_ctrl_checkbox)).setChecked(false);
        LaunchApp.settle();
        assertFalse(IncomingStub.isPermitted(id, 0));
        Spinner profiles = d.findViewById(R.id.dialog_accept_profiles_list);
        profiles.setSelection(1);
        LaunchApp.settle();
        assertEquals("_screen_sharing", IncomingStub.currentProfile(id));

        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LaunchApp.settle();
        assertFalse(IncomingStub.isOpen(id));
    }

    @Test
    public void inBackgroundTheRequestIsANotificationWhoseDismissRejects() throws Exception {
        ActivityController<?> c = LaunchApp.start();
        LaunchApp.settle();
        c.pause().stop();
        LaunchApp.settle();
        int id = IncomingStub.raiseIncomingRequest(PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        android.app.Notification n = shadowOf(nm).getNotification(600);
        assertNotNull(n);
        assertEquals("Incoming connection request", shadowOf(n).getContentTitle().toString());
        assertEquals("nortetra_headsup", n.getChannelId());
        n.actions[1].actionIntent.send();
        LaunchApp.settle();
        assertFalse(IncomingStub.isOpen(id));
        assertNull(shadowOf(nm).getNotification(600));
    }
}
