/*
 * Part of the engine stand-in (ShadowJniAdExt), area "settings pages": stands in for the engine's
 * alias registry (aliases taken elsewhere are listed in taken-aliases.txt beside the other data
 * files), the permission profiles of this device, the password strength score, the two-factor key
 * with its time-based codes (RFC 6238, HmacSHA1, 30 s steps) and QR code, and the access tokens.
 * Everything is computed from what the user did; the licence answers stay refusing.
 */
package enginestub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.nortetra.anydeskandroid.PermissionProfile;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SettingsStub {
    private SettingsStub() {
    }

    private static final Object LOCK = new Object();

    static String text(String key) {
        return ShadowJniAdExt.str(ShadowJniAdExt.jniGetStringResource(ShadowJniAdExt.bytes(key)));
    }

    // =============================================================================================
    // Alias: name@namespace; "ad" when no namespace is given. Taken when listed in the data file
    // or registered by this device (the setting ad.anynet.alias).
    // =============================================================================================

    static final String ALIAS_KEY = "ad.anynet.alias";
    private static final String SHOW_ID_KEY = "ad.ui.show_id_instead_of_alias";
    private static final String DEFAULT_NAMESPACE = "ad";
    private static final Pattern ALIAS_NAME = Pattern.compile("[-._0-9a-zA-Z]+");
    private static Set<String> takenAliases;

    static String fullAlias(String alias) {
        String a = alias.trim().toLowerCase(Locale.ROOT);
        return a.indexOf('@') >= 0 ? a : a + "@" + DEFAULT_NAMESPACE;
    }

    static boolean isValidAlias(String full) {
        int at = full.indexOf('@');
        return at > 0 && at == full.lastIndexOf('@') && ALIAS_NAME.matcher(full.substring(0, at)).matches()
                && ALIAS_NAME.matcher(full.substring(at + 1)).matches();
    }

    private static Set<String> takenAliases() {
        synchronized (LOCK) {
            if (takenAliases == null) {
                takenAliases = new HashSet<>();
                try (InputStream in = open("taken-aliases.txt")) {
                    if (in != null) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        for (String line = r.readLine(); line != null; line = r.readLine()) {
                            line = line.trim();
                            if (!line.isEmpty() && !line.startsWith("#")) {
                                takenAliases.add(fullAlias(line));
                            }
                        }
                    }
                } catch (IOException e) {
                    // an unreadable list takes nothing
                }
            }
            return takenAliases;
        }
    }

    private static InputStream open(String name) throws IOException {
        ClassLoader cl = SettingsStub.class.getClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("enginestub/" + name);
        if (in != null) {
            return in;
        }
        File f = new File(System.getProperty("user.dir", "."), "stubs/src/main/resources/enginestub/" + name);
        return f.isFile() ? new FileInputStream(f) : null;
    }

    static String ownAlias() {
        return ShadowJniAdExt.configValue(ALIAS_KEY);
    }

    static boolean isTaken(String full) {
        return takenAliases().contains(full) || full.equalsIgnoreCase(ownAlias());
    }

    /** The own address shows the registered alias unless the user chose to show the ID. */
    static String ownAddress(long cid) {
        String alias = ownAlias();
        if (!alias.isEmpty() && !ShadowJniAdExt.toBool(ShadowJniAdExt.configValue(SHOW_ID_KEY))) {
            return alias;
        }
        return cid == 0L ? "" : Long.toString(cid);
    }

    static void queryAlias(String alias) {
        String full = fullAlias(alias);
        boolean available = isValidAlias(full) && !isTaken(full);
        ShadowJniAdExt.trace("info", "alias query " + full + ": " + (available ? "available" : "not available"));
        ShadowJniAdExt.callback("onQueryAliasResult", new Class<?>[] {boolean.class, byte[].class}, available,
                ShadowJniAdExt.bytes(full));
    }

    /** The first callback argument tells a failure (AliasFragment reads it so). */
    static void registerAlias(String alias) {
        String full = fullAlias(alias);
        String error = null;
        if (!isValidAlias(full)) {
            error = "invalid alias";
        } else if (!ownAlias().isEmpty()) {
            error = "this device already has the alias " + ownAlias();
        } else if (ShadowJniAdExt.jniIsConfigOverridden(ShadowJniAdExt.bytes(ALIAS_KEY))) {
            error = "the alias is set by policy";
        } else if (isTaken(full)) {
            error = "the alias is taken";
        }
        if (error != null) {
            ShadowJniAdExt.trace("error", "alias registration of " + full + " failed: " + error);
            ShadowJniAdExt.callback("onAliasRegistered", new Class<?>[] {boolean.class, byte[].class, byte[].class},
                    true, ShadowJniAdExt.bytes(error), ShadowJniAdExt.bytes(full));
            return;
        }
        ShadowJniAdExt.jniSetConfigString(ShadowJniAdExt.bytes(ALIAS_KEY), ShadowJniAdExt.bytes(full), 0);
        ShadowJniAdExt.trace("info", "alias " + full + " registered");
        ShadowJniAdExt.callback("onAliasRegistered", new Class<?>[] {boolean.class, byte[].class, byte[].class},
                false, ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(full));
    }

    // =============================================================================================
    // Permission profiles. Built-in ones cannot be renamed or removed; custom ones need the
    // licence (its count of custom profiles, which the stand-in's licence answers as 0).
    // Masks: bit 1 << PrivacyFeature code; allowed = the user may edit, blocked = not granted.
    // =============================================================================================

    private static final int FEATURE_COUNT = 17; // PrivacyFeature.pf_feature_count
    private static final int ALL = (1 << FEATURE_COUNT) - 1;
    private static final int PF_AUDIO = 1;
    private static final int PF_MOUSE_POINTER = 15;
    private static final Pattern NAME_FORBIDDEN = Pattern.compile(".*[\\r\\n\\t.,;:=].*", Pattern.DOTALL);

    static final class Profile {
        String id;
        final boolean custom;
        boolean enabled = true;
        int granted;
        final int editable;
        String password = "";

        Profile(String id, boolean custom, int granted, int editable) {
            this.id = id;
            this.custom = custom;
            this.granted = granted;
            this.editable = editable;
        }

        /** Made outside LOCK (the title comes from the string table). */
        PermissionProfile toJava() {
            String title = custom ? id : text("ad.cfg.sec.perm.profile." + id);
            boolean pwd = !password.isEmpty();
            return new PermissionProfile(ShadowJniAdExt.bytes(id), ShadowJniAdExt.bytes(title), enabled, false, true,
                    custom, pwd, pwd, false, custom, custom, editable, ALL & ~granted, 0);
        }

        Profile copy() {
            Profile p = new Profile(id, custom, granted, editable);
            p.enabled = enabled;
            p.password = password;
            return p;
        }
    }

    private static final List<Profile> profiles = new ArrayList<>();

    private static List<Profile> profiles() {
        synchronized (LOCK) {
            if (profiles.isEmpty()) {
                profiles.add(new Profile("default", false, ALL, ALL));
                profiles.add(new Profile("full_access", false, ALL, 0));
                profiles.add(new Profile("screen_sharing", false, (1 << PF_AUDIO) | (1 << PF_MOUSE_POINTER), 0));
            }
            return profiles;
        }
    }

    private static Profile profile(String id) {
        synchronized (LOCK) {
            for (Profile p : profiles()) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    static PermissionProfile[] permissionProfiles() {
        List<Profile> list = new ArrayList<>();
        synchronized (LOCK) {
            for (Profile p : profiles()) {
                list.add(p.copy());
            }
        }
        PermissionProfile[] result = new PermissionProfile[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).toJava();
        }
        return result;
    }

    static boolean canAddCustomProfile() {
        int allowed = ShadowJniAdExt.jniGetLicenseConfigInt(
                ShadowJniAdExt.bytes("ad.license.info.amount_of_custom_perm_profiles"));
        synchronized (LOCK) {
            int custom = 0;
            for (Profile p : profiles()) {
                if (p.custom) {
                    custom++;
                }
            }
            return custom < allowed;
        }
    }

    /** "" when the name can be used for a new or renamed profile, else the message why not. */
    static String profileNameError(String name) {
        String n = name.trim();
        if (n.isEmpty()) {
            return text("ad.cfg.sec.perm.profile.name_empty");
        }
        if (NAME_FORBIDDEN.matcher(n).matches() || n.startsWith("_")) {
            return text("ad.cfg.sec.perm.profile.name_invalid");
        }
        boolean taken = false;
        synchronized (LOCK) {
            for (Profile p : profiles()) {
                taken |= p.id.equalsIgnoreCase(n);
            }
        }
        return taken ? text("ad.cfg.sec.perm.profile.name_taken") : "";
    }

    private static void profilesChanged(String what) {
        ShadowJniAdExt.trace("info", "permission profiles: " + what);
        ShadowJniAdExt.callback("on_permission_profile_update", new Class<?>[0]);
    }

    static void newProfile(String name) {
        String error = profileNameError(name);
        if (!error.isEmpty() || !canAddCustomProfile()) {
            ShadowJniAdExt.trace("warning", "permission profile " + name + " not created: "
                    + (error.isEmpty() ? "the licence allows no more custom profiles" : error));
            return;
        }
        synchronized (LOCK) {
            Profile p = new Profile(name.trim(), true, 0, ALL);
            p.enabled = false;
            profiles().add(p);
        }
        profilesChanged("created " + name.trim());
    }

    static void renameProfile(String oldName, String newName) {
        Profile p = profile(oldName);
        String error = profileNameError(newName);
        if (p == null || !p.custom || !error.isEmpty()) {
            ShadowJniAdExt.trace("warning", "permission profile " + oldName + " not renamed to " + newName);
            return;
        }
        synchronized (LOCK) {
            p.id = newName.trim();
        }
        profilesChanged("renamed " + oldName + " to " + newName.trim());
    }

    static void deleteProfile(String name) {
        Profile p = profile(name);
        if (p == null || !p.custom) {
            ShadowJniAdExt.trace("warning", "permission profile " + name + " not removed");
            return;
        }
        synchronized (LOCK) {
            profiles().remove(p);
        }
        profilesChanged("removed " + name);
    }

    static void setEnabled(String name, boolean enabled) {
        Profile p = profile(name);
        if (p == null) {
            return;
        }
        synchronized (LOCK) {
            p.enabled = enabled;
        }
        profilesChanged(name + (enabled ? " enabled" : " disabled"));
    }

    static void setPermission(String name, int feature, boolean granted) {
        Profile p = profile(name);
        if (p == null || feature < 0 || feature >= FEATURE_COUNT || (p.editable & (1 << feature)) == 0) {
            ShadowJniAdExt.trace("warning", "permission " + feature + " of profile " + name + " cannot be changed");
            return;
        }
        synchronized (LOCK) {
            p.granted = granted ? p.granted | (1 << feature) : p.granted & ~(1 << feature);
        }
        profilesChanged(name + ": permission " + feature + (granted ? " granted" : " denied"));
    }

    /** A password turns on unattended access for the profile; "" turns it off. */
    static void setPassword(String name, String password) {
        Profile p = profile(name);
        if (p == null) {
            return;
        }
        synchronized (LOCK) {
            p.password = password;
        }
        profilesChanged(name + (password.isEmpty() ? ": password cleared" : ": password set"));
    }

    static boolean usesPassword(String name) {
        Profile p = profile(name);
        synchronized (LOCK) {
            return p != null && !p.password.isEmpty();
        }
    }

    /** The device password a partner app sets (jniSavePwd), preset beside the profiles' own; "" clears it. */
    private static String presetPassword = "";

    static void savePresetPassword(String password) {
        synchronized (LOCK) {
            presetPassword = password;
        }
        ShadowJniAdExt.trace("info", password.isEmpty() ? "preset password cleared" : "preset password set");
    }

    static boolean hasPresetPassword() {
        synchronized (LOCK) {
            return !presetPassword.isEmpty();
        }
    }

    /** Any password that lets a peer in: the preset one or a profile's. */
    static boolean hasPassword() {
        synchronized (LOCK) {
            for (Profile p : profiles) {
                if (!p.password.isEmpty()) {
                    return true;
                }
            }
            return !presetPassword.isEmpty();
        }
    }

    // =============================================================================================
    // Password strength: a score in bits. Each character counts log2 of the size of the character
    // classes used; a character that repeats or continues its predecessor (a, b, c / 3, 2, 1)
    // counts a quarter, one used before counts half.
    // =============================================================================================

    static int passwordStrength(String pwd) {
        if (pwd.isEmpty()) {
            return 0;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean symbol = false;
        boolean other = false;
        double weight = 0;
        Set<Integer> seen = new HashSet<>();
        int prev = -1;
        int[] cps = pwd.codePoints().toArray();
        for (int c : cps) {
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c < 128) {
                symbol = true;
            } else {
                other = true;
            }
            if (prev >= 0 && Math.abs(c - prev) <= 1) {
                weight += 0.25;
            } else if (seen.contains(c)) {
                weight += 0.5;
            } else {
                weight += 1;
            }
            seen.add(c);
            prev = c;
        }
        int pool = (lower ? 26 : 0) + (upper ? 26 : 0) + (digit ? 10 : 0) + (symbol ? 33 : 0) + (other ? 100 : 0);
        return Math.max(1, (int) Math.round(weight * Math.log(pool) / Math.log(2)));
    }

    // =============================================================================================
    // Two-factor authentication: a 20-byte secret; codes are TOTP (RFC 6238): HmacSHA1 over the
    // count of 30 s steps since 1970, dynamic truncation, 6 digits.
    // =============================================================================================

    private static final int KEY_BYTES = 20;
    private static final long STEP_MS = 30_000L;
    private static final String ISSUER = "NorteTra";
    private static byte[] savedKey;

    static byte[] makeKey() {
        byte[] key = new byte[KEY_BYTES];
        new SecureRandom().nextBytes(key);
        return key;
    }

    static void saveKey(byte[] key) {
        synchronized (LOCK) {
            savedKey = key == null || key.length == 0 ? null : key.clone();
        }
        ShadowJniAdExt.trace("info", "two-factor authentication " + (key == null || key.length == 0 ? "off" : "on"));
    }

    static byte[] savedKey() {
        synchronized (LOCK) {
            return savedKey == null ? new byte[0] : savedKey.clone();
        }
    }

    static boolean is2faEnabled() {
        synchronized (LOCK) {
            return savedKey != null;
        }
    }

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /** RFC 4648 base32 without padding, as authenticator apps take a secret. */
    static String base32(byte[] key) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : key == null ? new byte[0] : key) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        return sb.toString();
    }

    /** The code of one 30 s step. */
    static String totp(byte[] key, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] counter = new byte[8];
            for (int i = 7; i >= 0; i--) {
                counter[i] = (byte) step;
                step >>>= 8;
            }
            byte[] h = mac.doFinal(counter);
            int offset = h[h.length - 1] & 0x0f;
            int bin = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8)
                    | (h[offset + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", bin % 1_000_000);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** The codes of the step at the time and of the steps before and after it (clock drift). */
    static List<String> shiftedOtps(byte[] key, long timeMs) {
        List<String> codes = new ArrayList<>();
        if (key == null || key.length == 0) {
            return codes;
        }
        long step = Math.floorDiv(timeMs, STEP_MS);
        for (long s = step - 1; s <= step + 1; s++) {
            codes.add(totp(key, s));
        }
        return codes;
    }

    static String otpauthUri(byte[] key) {
        long cid = ShadowJniAdExt.jniGetOwnCid();
        return "otpauth://totp/" + ISSUER + ":" + cid + "?secret=" + base32(key) + "&issuer=" + ISSUER;
    }

    static byte[] qrCodePng(byte[] key) {
        if (key == null || key.length == 0) {
            return new byte[0];
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(otpauthUri(key), BarcodeFormat.QR_CODE, 0, 0,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            boolean[][] modules = new boolean[matrix.getHeight()][matrix.getWidth()];
            for (int y = 0; y < modules.length; y++) {
                for (int x = 0; x < modules[y].length; x++) {
                    modules[y][x] = matrix.get(x, y);
                }
            }
            return png(modules, 8, 4);
        } catch (WriterException e) {
            return new byte[0];
        }
    }

    /** An 8-bit grey PNG of the modules, scale pixels each, with a quiet zone of quiet modules. */
    private static byte[] png(boolean[][] modules, int scale, int quiet) {
        int n = modules.length;
        int side = (n + 2 * quiet) * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < side; y++) {
            raw.write(0); // filter: none
            int my = y / scale - quiet;
            for (int x = 0; x < side; x++) {
                int mx = x / scale - quiet;
                boolean dark = my >= 0 && my < n && mx >= 0 && mx < n && modules[my][mx];
                raw.write(dark ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, side);
        writeInt(ihdr, side);
        ihdr.write(8); // bit depth
        ihdr.write(0); // grey
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    // =============================================================================================
    // Access tokens: handed out when a peer logs in and asks to be remembered (KEY_ALLOW_TOKEN;
    // issueToken is for the incoming-session part of the stand-in); "clear tokens" revokes them all.
    // =============================================================================================

    private static final Set<String> tokens = new HashSet<>();

    static void issueToken(String peer) {
        synchronized (LOCK) {
            tokens.add(peer);
        }
        ShadowJniAdExt.trace("info", "access token issued to " + peer);
    }

    static void revokeTokens() {
        int n;
        synchronized (LOCK) {
            n = tokens.size();
            tokens.clear();
        }
        ShadowJniAdExt.trace("info", "access tokens revoked: " + n);
    }

    // =============================================================================================
    // Telemetry: the user's consent to send usage data; none until given.
    // =============================================================================================

    private static boolean telemetryConsent;

    static boolean telemetryConsent() {
        synchronized (LOCK) {
            return telemetryConsent;
        }
    }

    static void setTelemetryConsent(boolean consent) {
        synchronized (LOCK) {
            telemetryConsent = consent;
        }
        ShadowJniAdExt.trace("info", "telemetry consent " + (consent ? "given" : "withdrawn"));
    }

    static void clear() {
        synchronized (LOCK) {
            profiles.clear();
            presetPassword = "";
            savedKey = null;
            tokens.clear();
            telemetryConsent = false;
        }
    }
}
