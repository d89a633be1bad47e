package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.modes.FeatureFlags;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cards for the running incoming and outgoing sessions, from MainApplication's session state. */
@RunWith(RobolectricTestRunner.class)
public class SessionCardsTest {

    @Test
    public void incomingSessionCardReplacesTheOwnAddressCard() throws Exception {
        FragmentActivity a = Home.start();
        // the engine reports a file-transfer request from a peer, then its start
        JniAdExt.onIncomingConnection(7, 111222333L, "Peer PC\0".getBytes(StandardCharsets.UTF_8), null,
                FeatureFlags.sf_files.getValue(), 0, 0);
        Home.settle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("AcceptDialog_7"));
        JniAdExt.onIncomingConnectionStart(7);
        Home.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.disconnect_incoming_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.own_addr_card).getVisibility());
        // the text is the stand-in's string "ad.accept.msg.connected.filetransfer.android" (no %s for the name)
        assertTrue(((TextView) a.findViewById(R.id.disconnect_incoming_card_text)).getText().length() > 0);

        JniAdExt.onIncomingConnectionClosed(7);
        Home.settle();
        assertEquals(View.GONE, a.findViewById(R.id.disconnect_incoming_card).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.own_addr_card).getVisibility());
    }

    @Test
    public void outgoingCardWhileARecordingPlays() throws Exception {
        FragmentActivity a = Home.start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.addr_card).getVisibility());
        MainApplication.getInstance().setPlaybackSession("/sdcard/Download/meeting.rec");
        Home.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.disconnect_outgoing_card).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.addr_card).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.disconnect_outgoing_card_text)).getText().toString().contains("meeting.rec"));
        MainApplication.getInstance().clearOutgoingSession(false);
        Home.settle();
        assertEquals(View.GONE, a.findViewById(R.id.disconnect_outgoing_card).getVisibility());
    }
}
