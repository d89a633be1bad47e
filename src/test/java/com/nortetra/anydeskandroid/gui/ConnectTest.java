package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connect by address from the home screen, and the engine's answers to a connect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    static void connectTyped(FragmentActivity a, String address) throws Exception {
        ((EditText) a.findViewById(R.id.ad_edit_text_input)).setText(address);
        a.findViewById(R.id.button_connect).performClick();
        LaunchApp.settle();
    }

    /** The connect as the connection screen makes it, then the dialog the engine's answer shows. */
    static AlertDialog connectEngine(String address) throws Exception {
        JniAdExt.connect(address);
        LaunchApp.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void typedAddressIsCheckedAndOpensTheConnectionScreen() throws Exception {
        FragmentActivity a = Home.start();
        List<Bundle> opened = new ArrayList<>();
        Navigation.findNavController(a, R.id.nav_host_fragment).addOnDestinationChangedListener((c, d, args) -> {
            if (d.getId() == R.id.connectionFragment) {
                opened.add(args);
            }
        });

        connectTyped(a, "12345");
        assertEquals("Invalid address", ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isEmpty());

        connectTyped(a, "482 193 756");
        assertEquals(1, opened.size());
        // the address travels under a key that is one of MainActivity's encoded strings ("" here)
        Bundle args = opened.get(0);
        assertEquals("482193756", args.getString(args.keySet().iterator().next()));
    }

    @Test
    public void unknownPeerAndOwnIdGiveTheClosedDialogWithTheEnginesReason() throws Exception {
        Home.start();
        AlertDialog d = connectEngine("555 444 333");
        assertEquals("Session closed", text(d, R.id.alertTitle));
        assertEquals("The connection was closed: Target not found", text(d, android.R.id.message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();
        assertTrue(!d.isShowing());

        d = connectEngine(Long.toString(JniAdExt.getOwnCid()));
        assertEquals("The connection was closed: Connection to self", text(d, android.R.id.message));
    }

    @Test
    public void engineRefusesAnInvalidAddressAndCancelEndsAPendingConnect() throws Exception {
        Home.start();
        AlertDialog d = connectEngine("not an address");
        assertEquals("Invalid address", text(d, R.id.alertTitle));

        d = connectEngine("quill-desk@fern");
        assertEquals("Password", text(d, R.id.alertTitle)); // the peer asks for its password
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LaunchApp.settle();
        assertTrue(!d.isShowing());

        // the engine shows the connecting state while it reaches the peer; its Cancel ends the connect
        connectEngine("quill-desk@fern");
        JniAdExt.showDialog(1, 0, 0);
        LaunchApp.settle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting", text(d, R.id.alertTitle));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LaunchApp.settle();
        assertTrue(!d.isShowing());
        JniAdExt.submitPassword("maple-7", false); // nothing waits for it: no authenticating dialog
        LaunchApp.settle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
