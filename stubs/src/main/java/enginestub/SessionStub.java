/*
 * Stand-in for the session side of the native engine `adext` behind com.nortetra.jni.JniAdExt,
 * called from ShadowJniAdExt: what follows the password of an outgoing connection (the peer's
 * two-factor code, the choice of the terminal session), the running session (its settings, what the
 * peer supports, privacy mode, recording, elevation, remote restart, monitors) and the input that
 * reaches the engine (recorded, as there is no peer to send it to), the session's files (the
 * screenshot, files sent to the peer, files the peer offers), and the playback of a recording file.
 * No network and no renderer: no frames arrive. What a session to a peer of peers.properties offers
 * is read from peer-sessions.properties.
 */
package enginestub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class SessionStub {

    private SessionStub() {
    }

    private static final Object LOCK = ShadowJniAdExt.LOCK;

    /** app.modes.DialogType / ConnectionProtocol / DisconnectReason / ErrorDialogType / UserLookupError. */
    private static final int DLG_DISCONNECTED = 6;
    private static final int PROTO_DESK_RT = 5;
    private static final int DESK_RT_TWO_FACTOR_AUTH_FAILED = 23;
    private static final int DESK_RT_PLAYBACK_FILE_NOT_FOUND = 15;
    private static final int DESK_RT_PLAYBACK_FILE_DAMAGED = 16;
    private static final int DESK_RT_PLAYBACK_FILE_INVALID = 17;
    private static final int ERR_ELEVATION_DENIED = 6;
    private static final int ERR_INCORRECT_CREDENTIALS = 7;
    private static final int USER_INVALID = 1;
    /** app.modes.OperatingSystem android / tvos; the input flag of peers with device buttons. */
    private static final int OS_ANDROID = 6;
    private static final int OS_TVOS = 7;
    private static final long CAP_DEVICE_BUTTONS = 1L << 21;

    // =============================================================================================
    // What a session to a peer offers (peer-sessions.properties).
    // =============================================================================================

    static final class Offer {
        final String twoFactorSecret;
        final List<String> users;
        final Set<String> features;
        final int monitors;
        final String admin;
        /** The file the peer offers in the session: name -> content (offer=<name>:<text content>). */
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Offer(Properties p, long cid) {
            String prefix = cid + ".";
            twoFactorSecret = p.getProperty(prefix + "2fa", "").trim();
            users = split(p.getProperty(prefix + "users", ""));
            features = new HashSet<>(split(p.getProperty(prefix + "features", "")));
            int n = 1;
            try {
                n = Math.max(1, Integer.parseInt(p.getProperty(prefix + "monitors", "1").trim()));
            } catch (NumberFormatException e) {
                // one monitor
            }
            monitors = n;
            admin = p.getProperty(prefix + "admin", "").trim();
            String file = p.getProperty(prefix + "offer", "");
            int colon = file.indexOf(':');
            if (colon > 0) {
                files.put(file.substring(0, colon).trim(), file.substring(colon + 1).getBytes(StandardCharsets.UTF_8));
            }
        }

        private static List<String> split(String raw) {
            List<String> items = new ArrayList<>();
            for (String s : raw.split(",")) {
                if (!s.trim().isEmpty()) {
                    items.add(s.trim());
                }
            }
            return items;
        }
    }

    private static Properties offers;

    private static Offer offer(long cid) {
        synchronized (LOCK) {
            if (offers == null) {
                offers = ShadowJniAdExt.loadTable("peer-sessions.properties");
            }
            return new Offer(offers, cid);
        }
    }

    // =============================================================================================
    // After the password: two-factor code, terminal choice, then the session is established.
    // =============================================================================================

    private static final int NONE = 0;
    private static final int TWO_FACTOR = 1;
    private static final int TERMINAL = 2;
    private static final int ESTABLISHED = 3;
    private static final int PLAYBACK = 4;

    private static int stage = NONE;
    private static long peerCid;
    private static int peerOs;
    private static Offer peerOffer;
    private static Runnable establish;

    /**
     * The peer accepted the password (or needs none): it asks for its two-factor code and for the
     * terminal session where it has them; establish runs when all are given.
     */
    static void authenticated(long cid, int os, Runnable onEstablish) {
        Offer o = offer(cid);
        synchronized (LOCK) {
            peerCid = cid;
            peerOs = os;
            peerOffer = o;
            establish = onEstablish;
            stage = TWO_FACTOR;
        }
        if (!o.twoFactorSecret.isEmpty()) {
            ShadowJniAdExt.trace("info", "peer " + cid + " asks for the two-factor code");
            ShadowJniAdExt.callback("showTwoFactorAuthDialog", new Class<?>[0]);
        } else {
            afterTwoFactor();
        }
    }

    /** The user's code: right (the peer's code of now, or of the step before or after) goes on. */
    static void authenticationCode(String code) {
        Offer o;
        synchronized (LOCK) {
            o = stage == TWO_FACTOR ? peerOffer : null;
        }
        if (o == null || o.twoFactorSecret.isEmpty()) {
            ShadowJniAdExt.trace("warning", "two-factor code given without a connection waiting for it");
            return;
        }
        if (SettingsStub.shiftedOtps(base32Decode(o.twoFactorSecret), System.currentTimeMillis())
                .contains(code.trim())) {
            ShadowJniAdExt.trace("info", "two-factor code accepted");
            afterTwoFactor();
        } else {
            ShadowJniAdExt.trace("warning", "two-factor code refused");
            synchronized (LOCK) {
                stage = NONE;
                establish = null;
            }
            ShadowJniAdExt.callback("showDialog", new Class<?>[] {int.class, int.class, int.class},
                    DLG_DISCONNECTED, PROTO_DESK_RT, DESK_RT_TWO_FACTOR_AUTH_FAILED);
        }
    }

    private static void afterTwoFactor() {
        Offer o;
        synchronized (LOCK) {
            stage = TERMINAL;
            o = peerOffer;
        }
        if (o.users.isEmpty()) {
            established();
        } else {
            askTerminal(o.users, 0, "");
        }
    }

    private static void askTerminal(List<String> users, int error, String user) {
        ShadowJniAdExt.trace("info", "peer asks which session to open" + (error == 0 ? "" : " (user '" + user + "' unknown)"));
        ShadowJniAdExt.callback("showTerminalListDialog", new Class<?>[] {byte[].class, int.class, byte[].class},
                ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(users)), error, ShadowJniAdExt.bytes(user));
    }

    /** "" opens the console session; a name must be one of the users logged on at the peer. */
    static void terminal(String user) {
        Offer o;
        synchronized (LOCK) {
            o = stage == TERMINAL ? peerOffer : null;
        }
        if (o == null) {
            ShadowJniAdExt.trace("warning", "terminal chosen without a connection waiting for it");
            return;
        }
        if (user.isEmpty() || o.users.contains(user)) {
            ShadowJniAdExt.trace("info", "opening the session of " + (user.isEmpty() ? "the console" : user));
            synchronized (LOCK) {
                terminalUser = user;
            }
            established();
        } else {
            askTerminal(o.users, USER_INVALID, user);
        }
    }

    private static String terminalUser = "";

    private static void established() {
        Runnable r;
        synchronized (LOCK) {
            r = establish;
            establish = null;
            stage = ESTABLISHED;
            startSession();
            if (peerOffer != null) {
                offeredFiles.putAll(peerOffer.files);
            }
        }
        if (r != null) {
            r.run();
        }
    }

    /** The session or playback ends (closed, cancelled or refused). */
    static void closed() {
        synchronized (LOCK) {
            stage = NONE;
            establish = null;
            peerOffer = null;
            peerCid = 0;
            privacy = false;
            recording = false;
            playback = null;
            offeredFiles.clear();
            ints.clear();
            strings.clear();
        }
    }

    private static boolean live() {
        return stage == ESTABLISHED;
    }

    // =============================================================================================
    // The running session: what the peer supports, monitors, privacy, recording, elevation.
    // =============================================================================================

    private static int monitor;
    private static boolean privacy;
    private static boolean recording;

    private static boolean supports(String feature) {
        synchronized (LOCK) {
            return live() && peerOffer != null && peerOffer.features.contains(feature);
        }
    }

    /** A licence feature: the stand-in's licence refuses every one (ShadowJniAdExt). */
    private static boolean licensed(String key) {
        return ShadowJniAdExt.jniGetLicenseConfigInt(ShadowJniAdExt.bytes(key)) != 0;
    }

    static int remoteOs() {
        synchronized (LOCK) {
            return live() ? peerOs : 0;
        }
    }

    static long remoteCaps() {
        int os = remoteOs();
        return os == OS_ANDROID || os == OS_TVOS ? CAP_DEVICE_BUTTONS : 0L;
    }

    static int monitorCount() {
        synchronized (LOCK) {
            return live() && peerOffer != null ? peerOffer.monitors : (stage == PLAYBACK ? 1 : 0);
        }
    }

    static int currentMonitor() {
        synchronized (LOCK) {
            return monitor;
        }
    }

    static void selectMonitor(int index) {
        if (index < 0 || index >= monitorCount()) {
            ShadowJniAdExt.trace("warning", "no monitor " + index);
            return;
        }
        synchronized (LOCK) {
            monitor = index;
        }
        ShadowJniAdExt.trace("info", "showing monitor " + (index + 1));
        ShadowJniAdExt.callback("onActiveMonitorChanged", new Class<?>[] {int.class}, index);
    }

    static boolean sasSupported() {
        return supports("sas");
    }

    static boolean motionInputSupported() {
        return supports("touch");
    }

    static boolean elevationSupported() {
        return supports("elevation");
    }

    static boolean elevationWithCredentialsSupported() {
        return supports("elevation") && !offerAdmin().isEmpty();
    }

    private static String offerAdmin() {
        synchronized (LOCK) {
            return peerOffer == null ? "" : peerOffer.admin;
        }
    }

    /** Privacy mode and remote restart are licence features as well as the peer's. */
    static boolean privacySupported() {
        return supports("privacy") && licensed("ad.license.feature.privacy");
    }

    static boolean remoteRestartSupported() {
        return supports("restart") && licensed("ad.license.feature.remote_restart");
    }

    static boolean canToggleRecording() {
        return live() && licensed("ad.license.feature.session_recording");
    }

    static boolean privacyMode() {
        synchronized (LOCK) {
            return privacy;
        }
    }

    static void setPrivacyMode(boolean enable) {
        if (!privacySupported()) {
            ShadowJniAdExt.trace("warning", "privacy mode refused: not available");
            return;
        }
        synchronized (LOCK) {
            privacy = enable;
        }
        ShadowJniAdExt.callback("onPrivacyStatusChanged", new Class<?>[] {boolean.class}, enable);
    }

    static boolean recording() {
        synchronized (LOCK) {
            return recording;
        }
    }

    static void setRecording(boolean on) {
        if (!canToggleRecording()) {
            ShadowJniAdExt.trace("warning", "session recording refused: not available");
            return;
        }
        synchronized (LOCK) {
            recording = on;
        }
    }

    static void sendSas() {
        input(sasSupported() ? "sas" : "sas refused");
    }

    static void remoteRestart(int flags) {
        if (!remoteRestartSupported()) {
            ShadowJniAdExt.trace("warning", "remote restart refused: not available");
            return;
        }
        input("restart " + flags);
    }

    /** Without credentials the peer's user is asked, and there is nobody at the stand-in's peer. */
    static void requestElevation() {
        if (!elevationSupported()) {
            return;
        }
        input("elevation request");
        ShadowJniAdExt.callback("showErrorDialog", new Class<?>[] {int.class}, ERR_ELEVATION_DENIED);
    }

    /** "user:password" of peer-sessions.properties' admin entry elevates; anything else is refused. */
    static void requestElevation(String user, String password) {
        if (!elevationWithCredentialsSupported()) {
            return;
        }
        boolean ok = offerAdmin().equals(user + ":" + password);
        input("elevation " + user + (ok ? " accepted" : " refused"));
        if (!ok) {
            ShadowJniAdExt.callback("showErrorDialog", new Class<?>[] {int.class}, ERR_INCORRECT_CREDENTIALS);
        }
    }

    // =============================================================================================
    // The session's files: the screenshot, files sent to the peer (a peer with "files" receives them
    // into FileManagerStub's remote folder), files the peer offers (received into the app's download
    // folder through IncomingStub.receive).
    // =============================================================================================

    /** The size of the screenshot's frame. */
    private static final int SHOT_WIDTH = 64;
    private static final int SHOT_HEIGHT = 48;

    private static final Map<String, byte[]> offeredFiles = new LinkedHashMap<>();

    /**
     * The engine hands the frame to the app, which saves it (empty path: its default location). No
     * renderer here, so the frame is blank (all pixels 0).
     */
    static void screenshot() {
        synchronized (LOCK) {
            if (!live()) {
                ShadowJniAdExt.trace("warning", "screenshot: no session");
                return;
            }
        }
        ShadowJniAdExt.trace("info", "screenshot of " + SHOT_WIDTH + "x" + SHOT_HEIGHT);
        ShadowJniAdExt.callback("saveBitmapARGB8888",
                new Class<?>[] {byte[].class, int[].class, int.class, int.class, int.class},
                ShadowJniAdExt.bytes(""), new int[SHOT_WIDTH * SHOT_HEIGHT], SHOT_WIDTH, SHOT_HEIGHT, SHOT_WIDTH);
    }

    static boolean canSendFiles() {
        return supports("files");
    }

    /** Each offered file (an encoded list, or one path) is copied into the remote folder. */
    static void sendFiles(String paths) {
        if (!canSendFiles()) {
            ShadowJniAdExt.trace("warning", "file offer refused: the peer takes no files");
            return;
        }
        List<String> list = ShadowJniAdExt.decodeList(paths);
        for (String path : list == null ? Collections.singletonList(paths) : list) {
            File f = new File(path);
            try {
                Files.copy(f.toPath(), new File(FileManagerStub.remoteRoot(), f.getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                ShadowJniAdExt.trace("info", "sent " + f.getName() + " to the peer");
            } catch (IOException e) {
                ShadowJniAdExt.trace("error", "cannot send " + path + ": " + e);
            }
        }
        ShadowJniAdExt.callback("onFileProgress", new Class<?>[] {int.class}, 100);
    }

    static boolean hasFilesToAccept() {
        synchronized (LOCK) {
            return live() && !offeredFiles.isEmpty();
        }
    }

    static void acceptFiles() {
        Map<String, byte[]> files;
        synchronized (LOCK) {
            if (!live() || offeredFiles.isEmpty()) {
                ShadowJniAdExt.trace("warning", "accept files: nothing offered");
                return;
            }
            files = new LinkedHashMap<>(offeredFiles);
            offeredFiles.clear();
        }
        ShadowJniAdExt.trace("info", "receiving " + files.size() + " file(s) from the peer");
        IncomingStub.receive(files);
    }

    // =============================================================================================
    // Input that reaches the engine, recorded in order.
    // =============================================================================================

    private static final List<String> inputs = new ArrayList<>();

    static void input(String event) {
        synchronized (LOCK) {
            inputs.add(event);
        }
        ShadowJniAdExt.trace("debug", "input: " + event);
    }

    static String num(float f) {
        return f == Math.rint(f) ? Long.toString((long) f) : Float.toString(f);
    }

    /** What the engine received so far (key, text, mouse, touchpad, pan, zoom, scroll, motion...). */
    public static List<String> inputs() {
        synchronized (LOCK) {
            return new ArrayList<>(inputs);
        }
    }

    // =============================================================================================
    // Session settings (app.modes.SessionSetting ids). Flag settings hold app.modes.FeatureState
    // bits: the app sets enabled/disabled, the engine adds allowed and supported in a session. What
    // the session has not changed is the user's global setting; the values end with the session.
    // =============================================================================================

    private static final int ALLOWED = 1;
    private static final int ENABLED = 2;
    private static final int DISABLED = 4;
    private static final int SUPPORTED = 8;
    private static final Set<Integer> FLAG_SETTINGS = new HashSet<>(Arrays.asList(1, 2, 3, 4, 8, 10, 15, 16, 19, 20));
    /** Session setting id -> the global setting it starts from. */
    private static final Map<Integer, String> FROM_CONFIG = new HashMap<>();

    static {
        FROM_CONFIG.put(2, "ad.frontend.clipboard");
        FROM_CONFIG.put(19, "ad.frontend.clipboard");
        FROM_CONFIG.put(20, "ad.frontend.clipboard_files");
        FROM_CONFIG.put(4, "ad.audio.transmit_mode");
        FROM_CONFIG.put(5, "ad.input.automatic_keyboard");
        FROM_CONFIG.put(8, "ad.video.show_remote_cursor");
        FROM_CONFIG.put(9, "ad.input.touch_mode");
        FROM_CONFIG.put(15, "ad.video.follow_remote_cursor");
    }

    private static final Map<Integer, Integer> ints = new HashMap<>();
    private static final Map<Integer, String> strings = new HashMap<>();

    /** Called under LOCK when a session (or playback) starts. */
    private static void startSession() {
        monitor = 0;
        privacy = false;
        recording = false;
    }

    /** A setting the session has not changed: the user's global setting (control on, the rest off). */
    private static int initial(int id) {
        String key = FROM_CONFIG.get(id);
        int v = key == null ? (id == 1 ? 1 : 0) : ShadowJniAdExt.toInt(ShadowJniAdExt.configValue(key));
        return FLAG_SETTINGS.contains(id) ? (v != 0 ? ENABLED : DISABLED) : v;
    }

    static int getInt(int id) {
        synchronized (LOCK) {
            Integer v = ints.get(id);
            int value = v == null ? initial(id) : v;
            if (FLAG_SETTINGS.contains(id)) {
                value = (value & (ENABLED | DISABLED)) | (stage == ESTABLISHED ? ALLOWED | SUPPORTED : 0);
            }
            return value;
        }
    }

    static boolean getBool(int id) {
        int v = getInt(id);
        return FLAG_SETTINGS.contains(id) ? (v & ENABLED) != 0 : v != 0;
    }

    static String getString(int id) {
        synchronized (LOCK) {
            String v = strings.get(id);
            return v == null ? "" : v;
        }
    }

    static void setInt(int id, int value) {
        synchronized (LOCK) {
            ints.put(id, FLAG_SETTINGS.contains(id) ? value & (ENABLED | DISABLED) : value);
        }
        ShadowJniAdExt.trace("info", "session setting " + id + " = " + value);
        if (id == TOUCH_MODE) {
            // the engine applies the session's touch mode and tells the screen
            ShadowJniAdExt.callback("onTouchModeChanged", new Class<?>[] {int.class}, value);
        }
    }

    /** app.modes.SessionSetting.TOUCH_MODE. */
    private static final int TOUCH_MODE = 9;

    static void setBool(int id, boolean value) {
        setInt(id, FLAG_SETTINGS.contains(id) ? (value ? ENABLED : DISABLED) : (value ? 1 : 0));
    }

    static void setString(int id, String value) {
        synchronized (LOCK) {
            strings.put(id, value);
        }
        ShadowJniAdExt.trace("info", "session setting " + id + " = " + value);
    }

    static boolean canConfig(int id) {
        synchronized (LOCK) {
            return stage == ESTABLISHED && id >= 1 && id <= 20;
        }
    }

    // =============================================================================================
    // Playback of a recording file. A recording of the stand-in is a text file: its first line is
    // RECORDING_HEADER, then "length_ms=<duration>" (and what else the recorder noted). Progress is
    // reported through JniAdExt.onPlaybackInfo (app.modes.PlaybackProperty codes).
    // =============================================================================================

    public static final String RECORDING_HEADER = "# adext stand-in session recording";
    private static final int RECORDING_LENGTH = 0;
    private static final int RECORDING_PROGRESS = 1;
    private static final int SEEK_TARGET = 2;
    private static final int SEEK_ACTIVE = 3;

    /** The playback in progress; read by tests through playback(). */
    public static final class Playback {
        public final String path;
        public final long lengthMs;
        public long positionMs;
        public boolean paused;
        public float speed = 1f;

        Playback(String path, long lengthMs) {
            this.path = path;
            this.lengthMs = lengthMs;
        }

        Playback copy() {
            Playback p = new Playback(path, lengthMs);
            p.positionMs = positionMs;
            p.paused = paused;
            p.speed = speed;
            return p;
        }
    }

    private static Playback playback;

    /** A copy of the playback's state, or null when none runs. */
    public static Playback playback() {
        synchronized (LOCK) {
            return playback == null ? null : playback.copy();
        }
    }

    static void play(String path) {
        File f = new File(path);
        int refusal = 0;
        long length = -1;
        if (!f.isFile()) {
            refusal = DESK_RT_PLAYBACK_FILE_NOT_FOUND;
        } else {
            try {
                List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
                if (lines.isEmpty()) {
                    refusal = DESK_RT_PLAYBACK_FILE_DAMAGED;
                } else if (!lines.get(0).trim().equals(RECORDING_HEADER)) {
                    refusal = DESK_RT_PLAYBACK_FILE_INVALID;
                } else {
                    for (String line : lines) {
                        if (line.startsWith("length_ms=")) {
                            length = Long.parseLong(line.substring("length_ms=".length()).trim());
                        }
                    }
                    refusal = length < 0 ? DESK_RT_PLAYBACK_FILE_DAMAGED : 0;
                }
            } catch (IOException | RuntimeException e) {
                refusal = DESK_RT_PLAYBACK_FILE_DAMAGED;
            }
        }
        if (refusal != 0) {
            ShadowJniAdExt.trace("error", "playback of " + path + " refused (" + refusal + ")");
            synchronized (LOCK) {
                // the refused playback stays the panel's until it is closed (the dialog's OK)
                stage = PLAYBACK;
                playback = null;
            }
            ShadowJniAdExt.callback("showDialog", new Class<?>[] {int.class, int.class, int.class},
                    DLG_DISCONNECTED, PROTO_DESK_RT, refusal);
            return;
        }
        synchronized (LOCK) {
            stage = PLAYBACK;
            startSession();
            playback = new Playback(path, length);
        }
        ShadowJniAdExt.trace("info", "playing " + path + " (" + length + " ms)");
        info(RECORDING_LENGTH, length);
        info(RECORDING_PROGRESS, 0);
    }

    private static void info(int code, long value) {
        ShadowJniAdExt.callback("onPlaybackInfo", new Class<?>[] {int.class, long.class}, code, value);
    }

    static void setPaused(boolean paused) {
        synchronized (LOCK) {
            if (playback == null) {
                return;
            }
            playback.paused = paused;
        }
        ShadowJniAdExt.trace("info", "playback " + (paused ? "paused" : "running"));
    }

    static void setSpeed(float speed) {
        synchronized (LOCK) {
            if (playback == null) {
                return;
            }
            playback.speed = speed;
        }
        ShadowJniAdExt.trace("info", "playback speed " + speed);
    }

    /** Seeks to the ratio (0..1) of the recording: the seek runs, then playing goes on from there. */
    static void seek(double ratio) {
        long target;
        synchronized (LOCK) {
            if (playback == null) {
                return;
            }
            double r = Math.max(0d, Math.min(1d, ratio));
            target = Math.round(playback.lengthMs * r);
            playback.positionMs = target;
        }
        info(SEEK_ACTIVE, 1);
        info(SEEK_TARGET, target);
        info(RECORDING_PROGRESS, target);
        info(SEEK_ACTIVE, 0);
    }

    static void rewind() {
        synchronized (LOCK) {
            if (playback == null) {
                return;
            }
            playback.positionMs = 0;
            playback.paused = false;
        }
        info(RECORDING_PROGRESS, 0);
    }

    /** The end of a playback: the engine reports the disconnect as for a session. */
    static boolean closePlayback() {
        synchronized (LOCK) {
            if (stage != PLAYBACK) {
                return false;
            }
        }
        ShadowJniAdExt.trace("info", "playback closed");
        closed();
        ShadowJniAdExt.callback("onDisconnect", new Class<?>[0]);
        return true;
    }

    // =============================================================================================
    // A peer user's authenticator app: the code a peer with a two-factor secret accepts now.
    // =============================================================================================

    public static String currentTwoFactorCode(long cid) {
        Offer o = offer(cid);
        List<String> codes = SettingsStub.shiftedOtps(base32Decode(o.twoFactorSecret), System.currentTimeMillis());
        return codes.size() < 2 ? "" : codes.get(1);
    }

    private static byte[] base32Decode(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
            int v = alphabet.indexOf(c);
            if (v < 0) {
                continue;
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }

    static void clear() {
        synchronized (LOCK) {
            closed();
            inputs.clear();
            ints.clear();
            strings.clear();
            monitor = 0;
            terminalUser = "";
            offers = null;
        }
    }
}
