package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import enginestub.SessionStub;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Playing back a recording (drawer → Session player → file → the connection screen in playback mode). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @After
    public void leave() throws Exception {
        Session.leave();
    }


    /** A recording of one minute, as the stand-in engine writes them. */
    private static File recording() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "meeting.rec");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (SessionStub.RECORDING_HEADER + "\nlength_ms=60000\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionPlayerPicksAFileThenThePlayerPausesChangesSpeedSeeksAndRewinds() throws Exception {
        FragmentActivity a = Session.start();
        File file = recording();

        // the drawer's session player asks for a file; the picked file is copied into the cache under
        // a name that is one of MainActivity's encoded strings ("" here), so the copy fails there
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_recordings, 0);
        Session.settle();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Thread.sleep(200);
        Session.settle();
        assertNull(SessionStub.playback());
        assertEquals(R.id.mainFragment, Home.destination(a));

        // the connection screen with the file, as handleRecordingFile opens it
        Session.open(a, "file", file.getAbsolutePath());
        assertEquals(ExtendedSessionType.playback, MainApplication.getInstance().getConnectionType());
        assertEquals(file.getAbsolutePath(), SessionStub.playback().path);
        assertEquals("1:00", text(a, R.id.playback_ctrl_progress_time_total));
        assertEquals("0:00", text(a, R.id.playback_ctrl_progress_time));

        a.findViewById(R.id.playback_ctrl_pause).performClick();
        Session.settle();
        assertTrue(SessionStub.playback().paused);

        a.findViewById(R.id.playback_ctrl_speed).performClick();
        Session.settle();
        assertEquals(2f, SessionStub.playback().speed, 0f);

        Session.key(a, KeyEvent.KEYCODE_DPAD_RIGHT); // +10 s
        Session.settle();
        assertEquals(10000, SessionStub.playback().positionMs);
        assertEquals("0:10", text(a, R.id.playback_ctrl_progress_time));

        a.findViewById(R.id.playback_ctrl_restart).performClick();
        Session.settle();
        assertEquals(0, SessionStub.playback().positionMs);
        assertTrue(!SessionStub.playback().paused);
        assertEquals("0:00", text(a, R.id.playback_ctrl_progress_time));

        a.findViewById(R.id.playback_ctrl_close).performClick();
        Session.settle();
        assertNull(SessionStub.playback());
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());
        assertEquals(R.id.mainFragment, Home.destination(a));
    }

    @Test
    public void aMissingOrForeignFileIsRefusedWithItsReason() throws Exception {
        FragmentActivity a = Session.start();
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.rec");
        Session.open(a, "file", gone.getAbsolutePath());
        AlertDialog d = Session.outgoing(a);
        assertNotNull(d);
        assertEquals("Recording not found", Session.text(d, R.id.alertTitle));
        assertNull(SessionStub.playback());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.settle();
        assertEquals(R.id.mainFragment, Home.destination(a));
        assertEquals(ExtendedSessionType.none, MainApplication.getInstance().getConnectionType());

        File foreign = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(foreign.toPath(), "shopping list".getBytes(StandardCharsets.UTF_8));
        Session.open(a, "file", foreign.getAbsolutePath());
        assertNull(SessionStub.playback());
        assertEquals(View.VISIBLE, Session.outgoing(a).findViewById(android.R.id.message).getVisibility());
    }
}
