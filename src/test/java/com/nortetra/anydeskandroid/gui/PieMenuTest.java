package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The pie menu's actions in a session, as the code gates them (the peer's answers, the licence). */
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
    public void tcpTunnelsOfTheSessionCloseWithIt() throws Exception {
        FragmentActivity a = session();
        Session.pie(a, ACTIONS, "TCP tunnels");
        assertEquals(R.id.tcpTunnelFragment, Home.destination(a));
        JniAdExt.closeSession(); // the session ends while its tunnel rules are shown
        Session.settle();
        assertEquals(R.id.mainFragment, Home.destination(a));
    }

    @Test
    public void screenshotUploadAndAcceptFilesReachTheEngine() throws Exception {
        FragmentActivity a = session();

        // no media provider here: the picture the app inserts through MediaStore is written to this stream
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(media).setNextDatabaseIdForInserts(0);
        shadowOf(media).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.screenshot");
        assertEquals("ad.msg.screenshot_saved.android", ShadowToast.getTextOfLatestToast());
        assertEquals("PNG", new String(picture.toByteArray(), 1, 3, StandardCharsets.US_ASCII));

        // upload: the picker's file goes to the peer (the app sends its cache copy, content.tmp)
        File picked = File.createTempFile("agenda", ".txt");
        Files.write(picked.toPath(), "Agenda of the fictional meeting.".getBytes(StandardCharsets.UTF_8));
        Session.pie(a, ACTIONS, "ad.menu.pie.tooltip.upload");
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File sent = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-files"), "content.tmp");
        for (int i = 0; i < 40 && !sent.isFile(); i++) {
            Thread.sleep(50); // the app copies the picked file on its own thread
            Session.settle(10);
        }
        assertEquals("Agenda of the fictional meeting.", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));

        Session.pie(a, ACTIONS, "ad.accept.file_transfer.btn");
        File received = new File(MainApplication.getDownloadDir(RuntimeEnvironment.getApplication()), "minutes.txt");
        assertEquals("Minutes of the fictional meeting.", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        assertTrue(!JniAdExt.isFileAcceptAvailable());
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
