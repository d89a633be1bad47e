/*
 * Stand-in for the outgoing-connection side of the native engine `adext`: connecting to an address
 * (checked; the own ID refused; peers from peers.properties; any other address not found), the
 * password check, the established session and its close, and auto discovery of the peers marked
 * discoverable. No network: the state machine answers through JniAdExt's @Keep callbacks.
 */
package enginestub;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

final class ConnectStub {

    private ConnectStub() {
    }

    /** app.modes.DialogType. */
    private static final int DLG_CONNECTING = 1;
    private static final int DLG_AUTHENTICATING = 3;
    private static final int DLG_DISCONNECTED = 6;
    /** app.modes.ConnectionProtocol normal / anynet. */
    private static final int PROTO_NORMAL = 0;
    private static final int PROTO_ANYNET = 1;
    /** app.modes.ResultCode.result_invalid_address; app.modes.AnynetStatus connect_self / not_found. */
    private static final int RESULT_INVALID_ADDRESS = 8;
    private static final int ANYNET_CONNECT_SELF = 11;
    private static final int ANYNET_NOT_FOUND = 23;

    static final class Peer {
        final long cid;
        final String alias;
        final String password;
        final int os;
        final String user;
        final String computer;
        final boolean discoverable;

        Peer(long cid, String[] f) {
            this.cid = cid;
            alias = f[0];
            password = f[1];
            os = f[2].isEmpty() ? 0 : Integer.parseInt(f[2]);
            user = f[3];
            computer = f[4];
            discoverable = "yes".equals(f[5]);
        }
    }

    private static final Object LOCK = new Object();
    private static List<Peer> peers;
    /** The peer being connected to (waiting for its password) or connected to; null when idle. */
    private static Peer current;
    private static boolean established;
    private static int nextSessionId = 1;

    private static List<Peer> peers() {
        synchronized (LOCK) {
            if (peers == null) {
                peers = new ArrayList<>();
                Properties p = ShadowJniAdExt.loadTable("peers.properties");
                for (String id : new TreeSet<>(p.stringPropertyNames())) {
                    peers.add(new Peer(Long.parseLong(id), (p.getProperty(id) + "|||||").split("\\|", -1)));
                }
            }
            return peers;
        }
    }

    private static Peer find(String address) {
        for (Peer p : peers()) {
            if (address.equals(Long.toString(p.cid)) || !p.alias.isEmpty() && address.equals(p.alias)) {
                return p;
            }
        }
        return null;
    }

    private static void showDialog(int type, int protocol, int cause) {
        ShadowJniAdExt.callback("showDialog", new Class<?>[] {int.class, int.class, int.class}, type, protocol, cause);
    }

    private static void askPassword(boolean retry) {
        ShadowJniAdExt.callback("showPasswordDialog", new Class<?>[] {boolean.class, int.class}, retry, 0);
    }

    static void connect(String raw, long ownCid, String ownAlias) {
        String address = raw.replaceAll("\\s+", "");
        boolean valid = ShadowJniAdExt.isAddress(raw.trim());
        Peer peer = valid ? find(address) : null;
        if (!valid) {
            ShadowJniAdExt.trace("error", "connect to '" + raw + "': invalid address");
            showDialog(DLG_DISCONNECTED, PROTO_NORMAL, RESULT_INVALID_ADDRESS);
        } else if (address.equals(Long.toString(ownCid)) || !ownAlias.isEmpty() && address.equals(ownAlias)) {
            ShadowJniAdExt.trace("error", "connect to '" + raw + "': that is this device");
            showDialog(DLG_DISCONNECTED, PROTO_ANYNET, ANYNET_CONNECT_SELF);
        } else if (peer == null) {
            ShadowJniAdExt.trace("error", "connect to '" + raw + "': not found");
            showDialog(DLG_DISCONNECTED, PROTO_ANYNET, ANYNET_NOT_FOUND);
        } else {
            ShadowJniAdExt.trace("info", "connecting to " + peer.cid);
            synchronized (LOCK) {
                current = peer;
                established = false;
            }
            ShadowJniAdExt.addRecent(peer.cid, peer.alias);
            showDialog(DLG_CONNECTING, PROTO_NORMAL, 0);
            if (peer.password.isEmpty()) {
                SessionStub.authenticated(peer.cid, peer.os, () -> establish(peer, ownAlias));
            } else {
                askPassword(false);
            }
        }
    }

    static void password(String pwd, String ownAlias) {
        Peer peer;
        synchronized (LOCK) {
            peer = established ? null : current;
        }
        if (peer == null) {
            ShadowJniAdExt.trace("warning", "password given without a connection waiting for it");
        } else if (!peer.password.equals(pwd)) {
            ShadowJniAdExt.trace("warning", "wrong password for " + peer.cid);
            askPassword(true);
        } else {
            showDialog(DLG_AUTHENTICATING, PROTO_NORMAL, 0);
            SessionStub.authenticated(peer.cid, peer.os, () -> establish(peer, ownAlias));
        }
    }

    private static void establish(Peer peer, String ownAlias) {
        int id;
        synchronized (LOCK) {
            established = true;
            id = nextSessionId++;
        }
        ShadowJniAdExt.trace("info", "session " + id + " to " + peer.cid + " established");
        ShadowJniAdExt.callback("hideDialog", new Class<?>[0]);
        ShadowJniAdExt.callback("onConnectionEstablished", new Class<?>[] {int.class, long.class, byte[].class,
                byte[].class, byte[].class, byte[].class, long.class}, id, peer.cid, ShadowJniAdExt.bytes(peer.user),
                ShadowJniAdExt.bytes(ownAlias), ShadowJniAdExt.bytes(peer.alias), null, System.currentTimeMillis());
    }

    /** Cancel while connecting, or the end of the session: the engine reports the disconnect. */
    static void closePanel() {
        if (SessionStub.closePlayback()) {
            return;
        }
        SessionStub.closed();
        Peer peer;
        synchronized (LOCK) {
            peer = current;
            current = null;
            established = false;
        }
        if (peer != null) {
            ShadowJniAdExt.trace("info", "connection to " + peer.cid + " closed");
            ShadowJniAdExt.callback("hideDialog", new Class<?>[0]);
            ShadowJniAdExt.callback("onDisconnect", new Class<?>[0]);
        }
    }

    /** Discovery on: every discoverable peer announces itself once. */
    static boolean enableDiscovery(boolean enable) {
        if (enable) {
            // the item id is what a tile without alias shows as the address (HomeListAdapter): the ID;
            // a peer that announces itself is online (OnlineStatus 2), unmonitored (3) while online
            // states are not received
            int status = ShadowJniAdExt.toInt(ShadowJniAdExt.configValue("ad.ui.online_status.receive")) != 0 ? 2 : 3;
            for (Peer p : peers()) {
                if (p.discoverable) {
                    ShadowJniAdExt.callback("onAutoDiscoverItemConnected", new Class<?>[] {int.class, int.class,
                            long.class, int.class, byte[].class, byte[].class, byte[].class, byte[].class},
                            (int) p.cid, status, p.cid, p.os, ShadowJniAdExt.bytes(p.alias),
                            ShadowJniAdExt.bytes(p.user), ShadowJniAdExt.bytes(p.computer), null);
                }
            }
        }
        return true;
    }

    /** The peer of the established session, or null (SystemInfoStub asks it for its system information). */
    static Peer sessionPeer() {
        synchronized (LOCK) {
            return established ? current : null;
        }
    }

    static void clear() {
        synchronized (LOCK) {
            current = null;
            established = false;
            nextSessionId = 1;
        }
    }
}
