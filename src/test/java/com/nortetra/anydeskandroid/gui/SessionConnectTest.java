package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import app.dialog.TerminalDialogFragment;
import app.dialog.TwoFactorDialogFragment;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import enginestub.SessionStub;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a session from the connection screen: password, two-factor code, terminal choice, closed reasons. */
@RunWith(RobolectricTestRunner.class)
public class SessionConnectTest {

    @After
    public void leave() throws Exception {
        Session.leave();
    }

    /** The listed peer with a password, a two-factor secret and two users logged on. */
    private static final long LAB = 739205418L;

    private static FragmentActivity toTwoFactor() throws Exception {
        FragmentActivity a = Session.start();
        Session.open(a, "addr", Long.toString(LAB));
        assertEquals(R.id.connectionFragment, Home.destination(a));
        assertEquals("Enter the password of the remote device.",
                Session.text(Session.outgoing(a), R.id.dialog_connection_password_msg));
        Session.password(a, "tide-41");
        // a wrong password: the peer asks again
        assertEquals("Wrong password. Try again.",
                Session.text(Session.outgoing(a), R.id.dialog_connection_password_msg));
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());
        Session.password(a, "tide-42");
        assertTrue(Session.dialog(a, "OutgoingDialog") instanceof TwoFactorDialogFragment);
        return a;
    }

    private static void code(FragmentActivity a, String code) throws Exception {
        AlertDialog d = Session.outgoing(a);
        assertEquals("Two-factor authentication", Session.text(d, R.id.alertTitle));
        Session.type(d.findViewById(R.id.dialog_2fa_code_input), code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
    }

    @Test
    public void passwordCodeAndTerminalChoiceOpenTheSession() throws Exception {
        FragmentActivity a = toTwoFactor();
        code(a, SessionStub.currentTwoFactorCode(LAB));

        assertTrue(Session.dialog(a, "OutgoingDialog") instanceof TerminalDialogFragment);
        AlertDialog d = Session.outgoing(a);
        Session.type(d.findViewById(R.id.dialog_terminal_user), "nobody");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        // not a user of the peer: asked again, with the reason
        d = Session.outgoing(a);
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_terminal_error_text).getVisibility());
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());

        Spinner users = d.findViewById(R.id.dialog_terminal_spinner_known_users);
        assertEquals("lab-guest", users.getAdapter().getItem(2));
        users.setSelection(2);
        Session.settle();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();

        assertNull(Session.dialog(a, "OutgoingDialog"));
        assertEquals(ExtendedSessionType.deskrt, MainApplication.getInstance().getConnectionType());
        assertEquals(R.id.connectionFragment, Home.destination(a));
        // the session's notification service runs
        android.content.Intent service = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedService();
        assertEquals(com.nortetra.anydeskandroid.ConnectionService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aWrongCodeClosesTheConnectionWithItsReason() throws Exception {
        FragmentActivity a = toTwoFactor();
        String right = SessionStub.currentTwoFactorCode(LAB);
        code(a, String.format(Locale.ROOT, "%06d", (Integer.parseInt(right) + 500_000) % 1_000_000));

        AlertDialog d = Session.outgoing(a);
        assertEquals("Authentication failed", Session.text(d, R.id.alertTitle));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        assertEquals(R.id.mainFragment, Home.destination(a));
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());
    }

    @Test
    public void cancellingTheCodeEndsTheConnection() throws Exception {
        FragmentActivity a = toTwoFactor();
        Session.outgoing(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Session.settle();
        assertEquals(R.id.mainFragment, Home.destination(a));
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());
    }
}
