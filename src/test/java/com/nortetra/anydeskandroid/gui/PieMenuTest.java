package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import app.input.LicenseFeatureMessage;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import enginestub.SessionStub;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the pie menu's actions in a session, as the code gates them (the peer's answers, the licence). */
@RunWith(RobolectricTestRunner.class)
public class PieMenuTest {

    @After
    public void leave() throws Exception {
        Session.leave();
    }

    private static final String ACTIONS = "ad.menu.pie.tooltip.action";

    /** A session to the listed Windows peer (two monitors, Ctrl+Alt+Del, elevation). */
    private static FragmentActivity session() throws Exception {
        FragmentActivity a = Session.start();
        Session.open(a, "addr", "482193756");
        Session.password(a, "maple-7");
        assertEquals(ExtendedSessionType.deskrt, MainApplication.getInstance().getConnectionType());
        return a;
    }

    @Test
    public void actionsReachTheEngineOrShowTheLicenceMessage() throws Exception {
        FragmentActivity a = session();

        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.sas");
        assertTrue(SessionStub.inputs().contains("sas"));

        Session.pie(a, "ad.menu.pie.tooltip.monitor", "Monitor 2");
        assertEquals(1, JniAdExt.getActiveMonitor());

        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.privacy");
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_PRIVACY),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!JniAdExt.isPrivacyEnabled());

        Session.pie(a, ACTIONS, "ad.main_bar.start_recording");
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_SESSION_RECORDING),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!JniAdExt.isRecording());

        Session.pie(a, ACTIONS, "ad.menu.action.remote_restart");
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_REMOTE_RESTART),
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, Session.dialog(a, "OutgoingDialog"));

        Session.pie(a, "ad.abook.item.menu.file_manager");
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER),
                ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.connectionFragment, Home.destination(a));
    }

    @Test
    public void elevationWithCredentialsIsCheckedByThePeer() throws Exception {
        FragmentActivity a = session();
        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.request_elevation");
        AlertDialog d = (AlertDialog) ((DialogFragment) Session.dialog(a, "OutgoingDialog")).getDialog();
        ((RadioButton) d.findViewById(R.id.dialog_elevate_radio_credentials)).performClick();
        Session.type(d.findViewById(R.id.dialog_elevate_user), "quill-admin");
        Session.type(d.findViewById(R.id.dialog_elevate_password), "oak-1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        assertTrue(SessionStub.inputs().contains("elevation quill-admin refused"));
        AlertDialog refused = (AlertDialog) ((DialogFragment) Session.dialog(a, "OutgoingDialog")).getDialog();
        assertEquals("Incorrect credentials", Session.text(refused, R.id.alertTitle));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        assertEquals(ExtendedSessionType.deskrt, MainApplication.getInstance().getConnectionType());

        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.request_elevation");
        d = (AlertDialog) ((DialogFragment) Session.dialog(a, "OutgoingDialog")).getDialog();
        ((RadioButton) d.findViewById(R.id.dialog_elevate_radio_credentials)).performClick();
        Session.type(d.findViewById(R.id.dialog_elevate_user), "quill-admin");
        Session.type(d.findViewById(R.id.dialog_elevate_password), "birch-9");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        assertTrue(SessionStub.inputs().contains("elevation quill-admin accepted"));
    }

    @Test
    public void closeEndsTheSessionAndReturnsHome() throws Exception {
        FragmentActivity a = session();
        Session.pie(a, "ad.menu.pie.tooltip.close");
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());
        assertEquals(R.id.mainFragment, Home.destination(a));
        // the engine has ended the session: the peer's features are gone
        assertTrue(!JniAdExt.isSasAvailable());
    }
}
