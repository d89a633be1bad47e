package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.nortetra.anydeskandroid.AdVpnService;
import com.nortetra.anydeskandroid.IdPartition;
import com.nortetra.anydeskandroid.TunnelRule;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** TCP tunnels for a peer (licence-capped) and the VPN to a peer (no tunnel device here). */
@RunWith(RobolectricTestRunner.class)
public class TunnelVpnTest {

    private static final long PEER = 615048392L; // a discoverable peer of the stand-in (peers.properties)
    private static final String LIMIT_MESSAGE = "ad.tcp_tunnel.reached_limit.needs_review_by_legal.android";

    /** As a user does: the peer's discovery tile, its menu, "TCP tunnel". */
    private static void openTunnels(FragmentActivity a) throws Exception {
        a.findViewById(R.id.btn_speed_dial_category_discover).performClick();
        Home.settle();
        tile(a, "Juno Marsh").performLongClick();
        Home.clickPopupItem(R.id.discovery_tcp_tunneling);
        Home.settle();
    }

    private static View tile(FragmentActivity a, String text) {
        RecyclerView rv = a.findViewById(R.id.speed_dial);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i).findViewById(R.id.dial_card);
            }
        }
        throw new AssertionError("no tile " + text);
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String limitToast() {
        return JniAdExt.translate(LIMIT_MESSAGE);
    }

    @Test
    public void tunnelRowsAreCappedByTheLicenceWithItsMessage() throws Exception {
        FragmentActivity a = Home.start();
        openTunnels(a);
        assertEquals(R.id.tcpTunnelFragment, Home.destination(a));
        TableLayout forward = a.findViewById(R.id.tcp_tunnel_forward_table);
        TableLayout reverse = a.findViewById(R.id.tcp_tunnel_reverse_table);
        // the limits are 0: not even the blank row is added, only the message shows
        assertEquals(1, forward.getChildCount());
        assertEquals(1, reverse.getChildCount());
        assertEquals(limitToast(), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        a.findViewById(R.id.tcp_tunnel_forward_add_button).performClick();
        a.findViewById(R.id.tcp_tunnel_reverse_add_button).performClick();
        Home.settle();
        assertEquals(1, forward.getChildCount());
        assertEquals(1, reverse.getChildCount());
        assertEquals(limitToast(), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tcp_tunnel_save_button).performClick();
        Home.settle();
        assertEquals(R.id.mainFragment, Home.destination(a));
        JniAdExt.requestTunnelResolve(PEER, "");
        assertEquals(0, JniAdExt.getTunnelRules(false).length);
    }

    /** The rules the tunnel screen rests on: the status mask and the bad rows per table. */
    @Test
    public void ruleChecksMarkEmptyPortsAndDuplicatesPerTable() throws Exception {
        Home.start();
        JniAdExt.requestTunnelResolve(PEER, "");
        IdPartition s = JniAdExt.updateTunnelRule(false, 0, "localhost", "8080", "");
        assertEquals(1, s.firstId);
        assertEquals(0, (int) s.positiveIds.get(0));
        JniAdExt.updateTunnelRule(false, 0, "localhost", "8080", "80");
        JniAdExt.updateTunnelRule(true, 0, "localhost", "22", "2222");
        s = JniAdExt.updateTunnelRule(true, 1, "localhost", "23", "2222"); // same port on the peer
        assertEquals(2, s.firstId);
        assertTrue(s.positiveIds.isEmpty());
        assertEquals(2, s.negativeIds.size()); // reverse rows 0 and 1
        assertTrue(s.negativeIds.contains(0) && s.negativeIds.contains(1));
        s = JniAdExt.removeTunnelRule(true, 1);
        assertEquals(0, s.firstId);

        // saved per peer; an unsaved working copy is dropped
        JniAdExt.saveTunnelRules();
        JniAdExt.updateTunnelRule(false, 1, "localhost", "9090", "90");
        JniAdExt.stopTunnelEvents();
        JniAdExt.requestTunnelResolve(PEER, "");
        TunnelRule[] fwd = JniAdExt.getTunnelRules(false);
        assertEquals(1, fwd.length);
        assertEquals("8080", fwd[0].localPort);
        TunnelRule rev = JniAdExt.getTunnelRules(true)[0];
        // the screen shows a reverse rule's ports swapped back into its row (local 22, remote 2222)
        assertEquals("22", rev.remotePort);
        assertEquals("2222", rev.localPort);
        JniAdExt.requestTunnelResolve(PEER + 1, "");
        assertEquals(0, JniAdExt.getTunnelRules(false).length);
    }

    @Test
    public void vpnFromTheAddressMenuAsksPermissionAndStartsTheService() throws Exception {
        FragmentActivity a = Home.start();
        ((AdEditText) a.findViewById(R.id.ad_addr_input_container)).setText("482193756", false);
        a.findViewById(R.id.button_addr_action_overflow).performClick();
        Home.settle();
        Home.clickPopupItem(R.id.context_addr_action_vpn);
        Home.settle();
        // the system VPN consent
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, null); // the consent answers with no data
        Home.settle();
        Intent command = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(AdVpnService.class.getName(), command.getComponent().getClassName());
        // MainActivity's command name is one of its encoded strings (""): the service refuses it
        ServiceController<AdVpnService> service = Robolectric.buildService(AdVpnService.class, command).create();
        service.startCommand(0, 1);
        assertNull(AdVpnService.getInstance());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void vpnConnectCommandShowsTheEnginesTunnelError() throws Exception {
        FragmentActivity a = Home.start();
        Intent connect = new Intent(a, AdVpnService.class).setAction("connect").putExtra("addr", "482193756");
        ServiceController<AdVpnService> service = Robolectric.buildService(AdVpnService.class, connect).create();
        service.startCommand(0, 1);
        Home.settle();
        assertNotNull(AdVpnService.getInstance());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(3, JniAdExt.getVpnState().stateCode); // state_error
        TextView status = a.findViewById(R.id.disconnect_outgoing_card_vpn_status);
        assertTrue(status.getText().toString().startsWith(JniAdExt.getString("ad.vpn.title") + " "));
        assertTrue(status.getText().toString().contains(JniAdExt.translate("ad.vpn.error.tun_device")));

        Intent stop = new Intent(a, AdVpnService.class).setAction("disconnect");
        service.withIntent(stop).startCommand(0, 2);
        assertNull(AdVpnService.getInstance());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
