/*
 * Stand-in for the engine's TCP tunnel rules and VPN (part of the native engine `adext` behind
 * com.nortetra.jni.JniAdExt), called from ShadowJniAdExt.
 *
 * Tunnel rules: each peer (its ID, or its address when the ID is not known) has saved forward and
 * reverse rule lists. Loading a peer copies its saved rules into a working copy; the tunnel screen
 * edits and deletes rows of the working copy, each answer being the status of the working copy;
 * saving puts the working copy back as the peer's rules; reset drops it.
 *
 * VPN: this host has no tunnel device the engine could open, so every VPN start or connect ends in
 * the error state "tunnel device error", reported through JniAdExt.onVpnStatus as the engine does.
 */
package enginestub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TunnelStub {

    private TunnelStub() {
    }

    /** One rule as the tunnel screen edits it: the host and its two port fields, as typed. */
    static final class Rule {
        final String host;
        final String localPort;
        final String remotePort;

        Rule(String host, String localPort, String remotePort) {
            this.host = host;
            this.localPort = localPort;
            this.remotePort = remotePort;
        }

        /** The port the tunnel listens on: here for a forward rule, on the peer for a reverse one. */
        String listenPort(boolean reverse) {
            return reverse ? remotePort : localPort;
        }

        /** The port the tunnel connects to. */
        String targetPort(boolean reverse) {
            return reverse ? localPort : remotePort;
        }
    }

    static final class Rules {
        final List<Rule> forward = new ArrayList<>();
        final List<Rule> reverse = new ArrayList<>();

        Rules copy() {
            Rules r = new Rules();
            r.forward.addAll(forward);
            r.reverse.addAll(reverse);
            return r;
        }

        List<Rule> list(boolean reverse) {
            return reverse ? this.reverse : forward;
        }
    }

    /** TcpConfigStatus bits. */
    private static final int EMPTY_PORT = 1;
    private static final int DUPLICATE_PORT = 2;

    private static final Map<String, Rules> saved = new HashMap<>();
    private static Rules working;
    private static String workingPeer;

    static void clear() {
        saved.clear();
        working = null;
        workingPeer = null;
    }

    private static String peerKey(long id, String address) {
        return id != 0L ? Long.toUnsignedString(id) : address;
    }

    /** Called under ShadowJniAdExt's lock. */
    static void load(long id, String address) {
        workingPeer = peerKey(id, address);
        Rules r = saved.get(workingPeer);
        working = r == null ? new Rules() : r.copy();
        ShadowJniAdExt.trace("info", "tcp tunnel: loaded " + working.forward.size() + " forward and "
                + working.reverse.size() + " reverse rules of " + workingPeer);
    }

    private static Rules working() {
        if (working == null) {
            working = new Rules(); // edits before a load go to a copy no peer owns
        }
        return working;
    }

    static void save() {
        if (working == null || workingPeer == null) {
            ShadowJniAdExt.trace("warning", "tcp tunnel: save without loaded rules ignored");
            return;
        }
        saved.put(workingPeer, working.copy());
        ShadowJniAdExt.trace("info", "tcp tunnel: saved " + working.forward.size() + " forward and "
                + working.reverse.size() + " reverse rules of " + workingPeer);
    }

    static void reset() {
        working = null;
        workingPeer = null;
    }

    /**
     * Each rule as (host, listen port, target port), flat, as JniAdExt.getTcpTunnelConfig reads
     * it. The argument is true for the reverse rules.
     */
    static List<String> config(boolean reverse) {
        List<String> values = new ArrayList<>();
        for (Rule r : working().list(reverse)) {
            values.add(r.host);
            values.add(r.listenPort(reverse));
            values.add(r.targetPort(reverse));
        }
        return values;
    }

    /** A row at the end is added; a row inside the list is replaced. */
    static int[] edit(boolean reverse, int index, String host, String localPort, String remotePort) {
        List<Rule> list = working().list(reverse);
        Rule rule = new Rule(host, localPort, remotePort);
        if (index >= 0 && index < list.size()) {
            list.set(index, rule);
        } else if (index == list.size()) {
            list.add(rule);
        } else {
            ShadowJniAdExt.trace("warning", "tcp tunnel: no row " + index + " to edit");
        }
        return status();
    }

    static int[] delete(boolean reverse, int index) {
        List<Rule> list = working().list(reverse);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        } else {
            ShadowJniAdExt.trace("warning", "tcp tunnel: no row " + index + " to delete");
        }
        return status();
    }

    /**
     * [status bits, bad rows...]: a forward row i as i, a reverse row i as -i - 1. A row with one
     * port filled and the other empty has an empty port (a row with both empty is unused); rows of
     * one direction that listen on the same port are duplicates.
     */
    static int[] status() {
        Rules rules = working();
        int[] mask = {0};
        List<Integer> bad = new ArrayList<>();
        check(rules.forward, false, mask, bad);
        check(rules.reverse, true, mask, bad);
        int[] result = new int[bad.size() + 1];
        result[0] = mask[0];
        for (int i = 0; i < bad.size(); i++) {
            result[i + 1] = bad.get(i);
        }
        return result;
    }

    private static void check(List<Rule> list, boolean reverse, int[] mask, List<Integer> bad) {
        for (int i = 0; i < list.size(); i++) {
            Rule r = list.get(i);
            boolean wrong = false;
            if (r.localPort.isEmpty() != r.remotePort.isEmpty()) {
                mask[0] |= EMPTY_PORT;
                wrong = true;
            }
            String port = r.listenPort(reverse);
            for (int j = 0; j < list.size() && !port.isEmpty(); j++) {
                if (j != i && port.equals(list.get(j).listenPort(reverse))) {
                    mask[0] |= DUPLICATE_PORT;
                    wrong = true;
                }
            }
            if (wrong) {
                bad.add(reverse ? -i - 1 : i);
            }
        }
    }

    // ---- VPN ----

    /** app.modes.ConnectionState and TunnelError codes. */
    private static final int STATE_OFFLINE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_ERROR = 3;
    private static final int ERROR_NONE = 0;
    private static final int ERROR_TUN_DEVICE = 2;
    private static final int ERROR_PREPARATION_FAILED = 7;

    private static void reportVpn(int state, int error) {
        ShadowJniAdExt.callback("onVpnStatus", new Class<?>[] {int.class, int.class, boolean.class}, state, error, true);
    }

    /** The engine opens the tunnel device for a VPN to the peer; this host has none. */
    static void connect(String peer) {
        ShadowJniAdExt.trace("info", "vpn: connecting to " + peer);
        reportVpn(STATE_CONNECTING, ERROR_NONE);
        ShadowJniAdExt.trace("error", "vpn: cannot open a tunnel device on this host");
        reportVpn(STATE_ERROR, ERROR_TUN_DEVICE);
    }

    static void stop() {
        ShadowJniAdExt.trace("info", "vpn: stopped");
        reportVpn(STATE_OFFLINE, ERROR_NONE);
    }

    static void prepared(int session, boolean success) {
        ShadowJniAdExt.trace(success ? "info" : "error", "vpn: preparation of session " + session
                + (success ? " done" : " failed"));
        if (success) {
            connect("session " + session);
        } else {
            reportVpn(STATE_ERROR, ERROR_PREPARATION_FAILED);
        }
    }
}
