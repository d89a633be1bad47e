/*
 * Stand-in for the incoming-session side of the native engine `adext`: a peer's request to this
 * device, its permission profile and permissions, accept / reject / close, screen capture start,
 * the scam warning. A peer's request has no network here: a test raises it with
 * raiseIncomingRequest, which calls JniAdExt's @Keep callbacks as the engine would. Everything
 * after that is computed from what the app then calls (the natives in ShadowJniAdExt's area
 * "incoming sessions and background parts").
 */
package enginestub;

import com.nortetra.anydeskandroid.PermissionProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IncomingStub {

    private IncomingStub() {
    }

    /** app.modes.FeatureFlags.sf_deskrt / sf_files. */
    public static final long SESSION_DESKTOP = 1;
    public static final long SESSION_FILES = 1 << 1;
    /** app.modes.ConnectionFlags.cf_scam. */
    private static final int FLAG_SCAM = 2;
    /** app.modes.PrivacyFeature codes 0..16 (pf_feature_count = 17). */
    private static final int FEATURE_COUNT = 17;
    /** app.modes.FeaturePolicy.fp_user_setting: no policy forces a feature. */
    private static final int POLICY_USER_SETTING = 2;

    private static final int PF_INPUT = 0;
    private static final int PF_CLIPBOARD = 2;
    private static final int PF_BLOCK_INPUT = 3;
    private static final int PF_FILE_MANAGER = 5;
    private static final int PF_LOCK_ACCOUNT = 6;
    private static final int PF_TCP_TUNNEL = 9;
    private static final int PF_VPN = 10;
    private static final int PF_CLIPBOARD_FILES = 12;
    private static final int PF_RESTART = 13;
    private static final int PF_SYSINFO = 14;
    private static final int ALL_FEATURES = (1 << FEATURE_COUNT) - 1;

    /** The engine's built-in profiles: id, title, features the user may change, features off. */
    static final class Profile {
        final String id;
        final String title;
        final int allowed;
        int blocked;

        Profile(String id, String title, int allowed, int blocked) {
            this.id = id;
            this.title = title;
            this.allowed = allowed;
            this.blocked = blocked;
        }

        Profile copy() {
            return new Profile(id, title, allowed, blocked);
        }

        PermissionProfile toApp() {
            // flags: enabled, enabledLocked, switchable, custom, hasPassword, unattendedAccess,
            // unattendedAccessLocked, removable, renamable (PermissionProfile's @Keep slots)
            return new PermissionProfile(ShadowJniAdExt.bytes(id), ShadowJniAdExt.bytes(title), true, false, true,
                    false, false, false, false, false, false, allowed, blocked, 0);
        }
    }

    private static final int SCAM_BLOCKED = bit(PF_INPUT) | bit(PF_CLIPBOARD) | bit(PF_CLIPBOARD_FILES)
            | bit(PF_FILE_MANAGER) | bit(PF_TCP_TUNNEL) | bit(PF_VPN) | bit(PF_RESTART) | bit(PF_SYSINFO)
            | bit(PF_LOCK_ACCOUNT) | bit(PF_BLOCK_INPUT);

    private static List<Profile> builtInProfiles(boolean scam) {
        List<Profile> list = new ArrayList<>();
        list.add(new Profile("_full_access", "Full access", ALL_FEATURES, bit(PF_BLOCK_INPUT) | bit(PF_LOCK_ACCOUNT)));
        list.add(new Profile("_screen_sharing", "Screen sharing", ALL_FEATURES, SCAM_BLOCKED));
        if (scam) {
            // offered only for a session the engine flags as a possible scam; nothing can be changed
            list.add(new Profile("_scam_protection", "Scam protection", 0, SCAM_BLOCKED));
        }
        return list;
    }

    private static int bit(int feature) {
        return 1 << feature;
    }

    static final class Session {
        final int id;
        final long cid;
        final String name;
        final long features;
        final int flags;
        final Map<String, Profile> profiles = new LinkedHashMap<>();
        Profile current;
        boolean started;
        /** Files the peer offers to send, waiting for the user to accept them. */
        final Map<String, byte[]> offeredFiles = new LinkedHashMap<>();

        Session(int id, long cid, String name, long features, int flags) {
            this.id = id;
            this.cid = cid;
            this.name = name;
            this.features = features;
            this.flags = flags;
        }
    }

    /** Guards the sessions below. */
    private static final Object LOCK = new Object();
    private static final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private static int nextId = 1;

    static void clear() {
        synchronized (LOCK) {
            sessions.clear();
            nextId = 1;
        }
    }

    private static Session session(int id) {
        synchronized (LOCK) {
            return sessions.get(id);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // A peer asks to connect (what the engine does when a request arrives from the network).
    // ---------------------------------------------------------------------------------------------

    /**
     * A peer with the given ID and name asks for a session of the given kind (SESSION_DESKTOP,
     * SESSION_FILES). When scam is set the engine flags the connection as a possible scam and
     * warns. Returns the session id, or -1 when the app refused the request at once.
     */
    public static int raiseIncomingRequest(long cid, String name, long features, boolean scam) {
        Session s;
        synchronized (LOCK) {
            s = new Session(nextId++, cid, name, features, scam ? FLAG_SCAM : 0);
            for (Profile p : builtInProfiles(scam)) {
                s.profiles.put(p.id, p.copy());
            }
            s.current = s.profiles.values().iterator().next();
            sessions.put(s.id, s);
        }
        ShadowJniAdExt.trace("info", "incoming request " + s.id + " from " + cid + (scam ? " (scam warning)" : ""));
        boolean taken = callBool("onIncomingConnection",
                new Class<?>[] {int.class, long.class, byte[].class, byte[].class, long.class, int.class, long.class},
                s.id, cid, ShadowJniAdExt.bytes(name), new byte[0], features, s.flags, 0L); // no user picture
        if (!taken) {
            ShadowJniAdExt.trace("info", "incoming request " + s.id + " refused: remote access off");
            synchronized (LOCK) {
                sessions.remove(s.id);
            }
            return -1;
        }
        List<String> ids;
        synchronized (LOCK) {
            ids = new ArrayList<>(s.profiles.keySet());
        }
        ShadowJniAdExt.callback("cmdInitPermissionProfiles",
                new Class<?>[] {int.class, byte[].class, PermissionProfile.class, int[].class},
                s.id, ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(ids)), s.current.toApp(), policies());
        if (scam) {
            ShadowJniAdExt.callback("onScamWarning", new Class<?>[] {int.class}, s.id);
        }
        return s.id;
    }

    /** The peer ends its session or request (e.g. it hangs up). */
    public static void peerCloses(int id) {
        Session s;
        synchronized (LOCK) {
            s = sessions.remove(id);
        }
        if (s != null) {
            ShadowJniAdExt.trace("info", "incoming session " + id + " closed by the peer");
            ShadowJniAdExt.callback("onIncomingConnectionClosed", new Class<?>[] {int.class}, id);
        }
    }

    /** The peer's pointer over the shared screen, with its mouse buttons (MouseEventFlags bits). */
    public static void peerPointer(int x, int y, int buttons) {
        ShadowJniAdExt.callback("showPointer", new Class<?>[] {int.class, int.class, int.class, byte[].class, int.class},
                x, y, buttons, ShadowJniAdExt.bytes(""), 0);
    }

    /** The peer offers a file to this device during the session. */
    public static void peerOffersFile(int id, String name, String content) {
        Session s = session(id);
        long size;
        synchronized (LOCK) {
            s.offeredFiles.put(name, content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            size = 0;
            for (byte[] b : s.offeredFiles.values()) {
                size += b.length;
            }
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + ": peer offers " + name);
        ShadowJniAdExt.callback("onFileOffer", new Class<?>[] {long.class}, size);
    }

    /** The peer opens the file manager on this device: the engine needs access to its files. */
    public static void peerOpensFileManager(int id) {
        ShadowJniAdExt.trace("info", "incoming session " + id + ": peer opens the file manager");
        ShadowJniAdExt.callback("requestIncomingFileManagerSystemPermission", new Class<?>[0]);
    }

    /** Whether the session was accepted and runs. */
    public static boolean isStarted(int id) {
        Session s = session(id);
        return s != null && s.started;
    }

    /** Whether the engine still knows the session (not rejected or closed). */
    public static boolean isOpen(int id) {
        return session(id) != null;
    }

    /** The id of the session's current permission profile, or null. */
    public static String currentProfile(int id) {
        Session s = session(id);
        synchronized (LOCK) {
            return s == null ? null : s.current.id;
        }
    }

    /** Whether the session's current profile lets the peer use the feature (PrivacyFeature code). */
    public static boolean isPermitted(int id, int feature) {
        Session s = session(id);
        synchronized (LOCK) {
            return s != null && (s.current.blocked & bit(feature)) == 0;
        }
    }

    private static int[] policies() {
        int[] p = new int[FEATURE_COUNT];
        java.util.Arrays.fill(p, POLICY_USER_SETTING);
        return p;
    }

    private static boolean callBool(String name, Class<?>[] types, Object... args) {
        final boolean[] result = new boolean[1];
        try {
            Class<?> c = Class.forName(ShadowJniAdExt.JNI_CLASS, true, IncomingStub.class.getClassLoader());
            result[0] = (Boolean) c.getMethod(name, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result[0];
    }

    // ---------------------------------------------------------------------------------------------
    // The natives (called from ShadowJniAdExt on JniAdExt's caller thread).
    // ---------------------------------------------------------------------------------------------

    static void accept(int id) {
        Session s = session(id);
        if (s == null || s.started) {
            ShadowJniAdExt.trace("warning", "accept: no pending session " + id);
            return;
        }
        synchronized (LOCK) {
            s.started = true;
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + " accepted, profile " + s.current.id);
        ShadowJniAdExt.callback("onIncomingConnectionStart", new Class<?>[] {int.class}, id);
        if ((s.features & SESSION_DESKTOP) != 0) {
            // the desktop is shared: the engine needs the screen
            ShadowJniAdExt.callback("startCapture", new Class<?>[0]);
        }
    }

    static void reject(int id) {
        close(id, "rejected");
    }

    static void close(int id, String how) {
        Session s;
        synchronized (LOCK) {
            s = sessions.remove(id);
        }
        if (s == null) {
            return;
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + " " + how);
        if (s.started && (s.features & SESSION_DESKTOP) != 0) {
            ShadowJniAdExt.callback("stopCapture", new Class<?>[0]);
        }
        ShadowJniAdExt.callback("onIncomingConnectionClosed", new Class<?>[] {int.class}, id);
    }

    /** The user accepted the offered files: they are received into the app's download folder. */
    static void acceptFiles(int id) {
        Session s = session(id);
        Map<String, byte[]> files;
        synchronized (LOCK) {
            if (s == null || s.offeredFiles.isEmpty()) {
                ShadowJniAdExt.trace("warning", "accept files: nothing offered in session " + id);
                return;
            }
            files = new LinkedHashMap<>(s.offeredFiles);
            s.offeredFiles.clear();
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + ": receiving " + files.size() + " file(s)");
        receive(files);
    }

    /** A peer's files (name -> content) are written into the app's download folder; the transfer ends. */
    static void receive(Map<String, byte[]> files) {
        java.io.File dir = new java.io.File(com.nortetra.anydeskandroid.MainApplication.getDownloadDir(
                org.robolectric.RuntimeEnvironment.getApplication()));
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, f.getKey()))) {
                out.write(f.getValue());
            } catch (java.io.IOException e) {
                ShadowJniAdExt.trace("error", "cannot receive " + f.getKey() + ": " + e.getMessage());
            }
        }
        ShadowJniAdExt.callback("onFileProgress", new Class<?>[] {int.class}, 100);
    }

    /** The app replaced the session by another one; it already forgot it. */
    static void kickout(int id) {
        synchronized (LOCK) {
            sessions.remove(id);
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + " kicked out");
    }

    static PermissionProfile sessionProfile(int id, String name) {
        Session s = session(id);
        synchronized (LOCK) {
            Profile p = s == null ? null : s.profiles.get(name);
            if (p == null) {
                return null;
            }
            return (s.current.id.equals(name) ? s.current : p).toApp();
        }
    }

    static void selectProfile(int id, String name) {
        Session s = session(id);
        Profile p;
        synchronized (LOCK) {
            p = s == null ? null : s.profiles.get(name);
            if (p == null) {
                ShadowJniAdExt.trace("warning", "select profile: no profile " + name + " for session " + id);
                return;
            }
            s.current = p;
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + " uses profile " + name);
        permissionsUpdated(s);
    }

    static void setPermission(int id, int feature, boolean enabled) {
        Session s = session(id);
        synchronized (LOCK) {
            if (s == null || (s.current.allowed & bit(feature)) == 0) {
                ShadowJniAdExt.trace("warning", "permission " + feature + " cannot be changed for session " + id);
                return;
            }
            if (enabled) {
                s.current.blocked &= ~bit(feature);
            } else {
                s.current.blocked |= bit(feature);
            }
        }
        ShadowJniAdExt.trace("info", "incoming session " + id + " permission " + feature + " = " + enabled);
        permissionsUpdated(s);
    }

    private static void permissionsUpdated(Session s) {
        PermissionProfile p;
        synchronized (LOCK) {
            p = s.current.toApp();
        }
        ShadowJniAdExt.callback("cmdPermissionsUpdated", new Class<?>[] {int.class, PermissionProfile.class, int[].class},
                s.id, p, policies());
    }
}
