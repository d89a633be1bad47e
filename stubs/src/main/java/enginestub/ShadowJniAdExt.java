/*
 * Stand-in for the native remote-desktop engine `adext` behind com.nortetra.jni.JniAdExt, as a
 * Robolectric shadow of its `jni*` natives. It has no network, renderer or licence server: it keeps
 * the state that comes from the app (settings, own ID) and computes its answers from it.
 */
package enginestub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = ShadowJniAdExt.JNI_CLASS, isInAndroidSdk = false)
public class ShadowJniAdExt {

    static final String JNI_CLASS = "com.nortetra.jni.JniAdExt";

    /** Guards all mutable state below; natives are called from the main and the caller thread. */
    static final Object LOCK = new Object();

    // =============================================================================================
    // Text crossing the JNI border: NUL-terminated UTF-8 (as AddressUtils.toUtf8Bytes/decodeUtf8).
    // =============================================================================================

    /** Decodes a C string: everything up to the first NUL. Null gives "". */
    static String str(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /** Encodes a C string; never null, always ends with the NUL that decodeUtf8 strips. */
    static byte[] bytes(String s) {
        return ((s == null ? "" : s) + '\0').getBytes(StandardCharsets.UTF_8);
    }

    /** Decodes AddressUtils.encodeList: comma-joined hex of NUL-terminated UTF-8 items. */
    static List<String> decodeList(String raw) {
        List<String> result = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String hex : raw.split(",", -1)) {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                int hi = Character.digit(hex.charAt(2 * i), 16);
                int lo = Character.digit(hex.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return null; // not an encoded list
                }
                b[i] = (byte) ((hi << 4) | lo);
            }
            result.add(str(b));
        }
        return result;
    }

    /** Encodes like AddressUtils.encodeList (upper-case hex, as JniNetHelper.encodeHex). */
    static String encodeList(Iterable<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            for (byte b : bytes(item)) {
                sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    // =============================================================================================
    // Data files of the stand-in (stubs/src/main/resources/enginestub/*.properties). Read from the
    // class path, or else from the source tree relative to the working directory. Read-only.
    // =============================================================================================

    private static final String RESOURCE_DIR = "enginestub/";
    private static final String SOURCE_DIR = "stubs/src/main/resources/enginestub/";
    private static Properties defaultsTable;
    private static Properties stringTable;

    static Properties loadTable(String name) {
        Properties p = new Properties();
        try (InputStream in = openTable(name)) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // An unreadable table is an empty one: keys fall back to the rules in code.
        }
        return p;
    }

    private static InputStream openTable(String name) throws IOException {
        ClassLoader cl = ShadowJniAdExt.class.getClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream(RESOURCE_DIR + name);
        if (in != null) {
            return in;
        }
        File f = new File(System.getProperty("user.dir", "."), SOURCE_DIR + name);
        return f.isFile() ? new FileInputStream(f) : null;
    }

    private static Properties defaults() {
        synchronized (LOCK) {
            if (defaultsTable == null) {
                defaultsTable = loadTable("defaults.properties");
            }
            return defaultsTable;
        }
    }

    private static Properties licenceTable;

    private static Properties licence() {
        synchronized (LOCK) {
            if (licenceTable == null) {
                licenceTable = loadTable("licence.properties");
            }
            return licenceTable;
        }
    }

    private static Properties strings() {
        synchronized (LOCK) {
            if (stringTable == null) {
                stringTable = loadTable("strings.properties");
            }
            return stringTable;
        }
    }

    // =============================================================================================
    // Trace file: one line per engine event, under the data path given to jniInit.
    // =============================================================================================

    private static final String TRACE_FILE_NAME = "engine.trace";
    private static File traceFile;

    static void trace(String level, String message) {
        enterTest();
        synchronized (LOCK) {
            if (traceFile == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
            try (Writer w = new FileWriter(traceFile, true)) {
                w.write(time + "  " + level + "  engine  - " + message + "\n");
            } catch (IOException e) {
                // The trace is best effort, as a real log would be.
            }
        }
    }

    @Implementation
    protected static byte[] jniGetLogFilePath() {
        enterTest();
        synchronized (LOCK) {
            return traceFile == null ? null : bytes(traceFile.getAbsolutePath());
        }
    }

    @Implementation
    protected static byte[] jniGetUserDataPath() {
        enterTest();
        synchronized (LOCK) {
            return bytes(dataPath);
        }
    }

    // =============================================================================================
    // Callbacks into JniAdExt, through its static @Keep methods, as the engine calls them.
    // =============================================================================================

    /** RelayState codes (app.modes.RelayState). */
    private static final int RELAY_CONNECTING = 1;
    private static final int RELAY_CONNECTED = 2;

    static void callback(String name, Class<?>[] types, Object... args) {
        Method m;
        try {
            Class<?> c = Class.forName(JNI_CLASS, true, ShadowJniAdExt.class.getClassLoader());
            m = c.getMethod(name, types);
        } catch (ReflectiveOperationException e) {
            trace("warning", "callback " + name + " not found: " + e);
            return;
        }
        trace("debug", "callback " + name);
        try {
            m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            trace("warning", "callback " + name + " not accessible: " + e);
        }
    }

    private static void reportRelayState(int state, String text) {
        trace("info", "relay state " + state + (text.isEmpty() ? "" : " (" + text + ")"));
        callback("onProgramStateChanged", new Class<?>[] {int.class, byte[].class}, state, bytes(text));
    }

    // =============================================================================================
    // Init, service, own ID and alias.
    // =============================================================================================

    /** The own ID belongs to the process (a device keeps its ID), so it outlives reset(). */
    private static final String OWN_CID_PROPERTY = "enginestub.ownCid";

    private static String dataPath = "";
    private static boolean serviceStarted;

    /**
     * JniAdExt.init passes (dataDir, filesDir, cacheDir, nativeLibDir, packageName, versionName,
     * installer, versionCode, sdkLevel, locale, deviceId, options, 5, platform, startTime) into
     * these parameters, so the first one is the data path whatever its declared name.
     */
    @Implementation
    protected static boolean jniInit(byte[] dataPath, byte[] cachePath, byte[] libPath, byte[] deviceName,
            byte[] deviceModel, byte[] manufacturer, byte[] osVersion, int sdkVersion, int abi, byte[] locale,
            byte[] osInfo, int width, int height, boolean hasSE, long lastBootTime) {
        enterTest();
        String path = str(dataPath);
        synchronized (LOCK) {
            ShadowJniAdExt.dataPath = path;
            if (!path.isEmpty()) {
                File dir = new File(path);
                dir.mkdirs();
                File f = new File(dir, TRACE_FILE_NAME);
                try {
                    f.createNewFile();
                    traceFile = f;
                } catch (IOException e) {
                    traceFile = null;
                }
            }
        }
        trace("info", "init: data path " + path + ", files " + str(cachePath) + ", cache " + str(libPath));
        trace("info", "init: app " + str(deviceName) + " " + str(deviceModel) + " (" + sdkVersion + "), sdk " + abi
                + ", locale " + str(locale));
        trace("info", "init: stand-in engine " + VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_BUILD
                + " (" + VERSION_COMMIT + "), no network, renderer or licence server");
        return true;
    }

    @Implementation
    protected static void jniStartService(byte[] user, byte[] password, byte[] message, byte[] extra) {
        enterTest();
        long cid = ownCid(true);
        synchronized (LOCK) {
            serviceStarted = true;
        }
        trace("info", "service started, own ID " + cid);
        announceOnline();
    }

    /** Without a network the relay is "reached" at once: connecting, then connected. */
    private static void announceOnline() {
        reportRelayState(RELAY_CONNECTING, "");
        reportRelayState(RELAY_CONNECTED, "Online");
    }

    @Implementation
    protected static void jniReconnectService() {
        enterTest();
        boolean started;
        synchronized (LOCK) {
            started = serviceStarted;
        }
        trace("info", "reconnect service" + (started ? "" : " ignored: service not started"));
        if (started) {
            announceOnline();
        }
    }

    /** The process's own ID, a 9- or 10-digit number; created on first need when create is set. */
    private static long ownCid(boolean create) {
        synchronized (System.getProperties()) {
            String v = System.getProperty(OWN_CID_PROPERTY);
            if (v == null) {
                if (!create) {
                    return 0L;
                }
                long id = 100_000_000L + (long) (new Random().nextDouble() * 1_899_999_999L);
                v = Long.toString(id);
                System.setProperty(OWN_CID_PROPERTY, v);
            }
            return Long.parseLong(v);
        }
    }

    @Implementation
    protected static long jniGetOwnCid() {
        return ownCid(false);
    }

    @Implementation
    protected static byte[] jniGetOwnAddr() {
        long cid = ownCid(false);
        return bytes(SettingsStub.ownAddress(cid));
    }

    /** The registered alias is the setting ad.anynet.alias (SettingKey.KEY_ALIAS). */
    private static final String ALIAS_KEY = "ad.anynet.alias";

    @Implementation
    protected static byte[] jniGetOwnAlias() {
        return bytes(configValue(ALIAS_KEY));
    }

    // =============================================================================================
    // Settings store. One value per key (each SettingKey lives in one fixed layer, so the scope
    // argument is not needed to tell values apart). Value order: locked policy value, the user's
    // value, policy default, defaults.properties, feature-switch rule, type default (false/0/"").
    // =============================================================================================

    private static final Map<String, String> userValues = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, String>> mapValues = new HashMap<>();
    private static final Map<String, String> policyDefaults = new HashMap<>();
    private static final Map<String, String> policyOverrides = new HashMap<>();
    private static final Set<String> cryptedKeys = new HashSet<>();

    private static final Pattern FEATURE_SWITCH = Pattern.compile("^ad\\.features\\..+|.*(^|\\.)enable.*");

    static String configValue(String key) {
        enterTest();
        synchronized (LOCK) {
            String v = policyOverrides.get(key);
            if (v == null) {
                v = userValues.get(key);
            }
            if (v == null) {
                v = policyDefaults.get(key);
            }
            if (v == null) {
                v = defaults().getProperty(key);
            }
            if (v == null) {
                v = FEATURE_SWITCH.matcher(key).matches() ? "1" : "";
            }
            return v;
        }
    }

    static boolean toBool(String v) {
        String s = v.trim().toLowerCase(Locale.ROOT);
        if (s.equals("true") || s.equals("yes") || s.equals("on")) {
            return true;
        }
        try {
            return Long.parseLong(s) != 0L;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static int toInt(String v) {
        String s = v.trim().toLowerCase(Locale.ROOT);
        if (s.equals("true")) {
            return 1;
        }
        try {
            return (int) Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores a user value unless a policy locks the key. */
    private static void store(String key, String value, boolean crypted) {
        enterTest();
        synchronized (LOCK) {
            if (policyOverrides.containsKey(key)) {
                trace("warning", "config " + key + " is locked by policy, not changed");
                return;
            }
            userValues.put(key, value);
            if (crypted) {
                cryptedKeys.add(key);
            } else {
                cryptedKeys.remove(key);
            }
        }
        trace("info", "config " + key + " = " + (crypted ? "<encrypted>" : value));
    }

    @Implementation
    protected static boolean jniGetConfigBool(byte[] key, int scope) {
        return toBool(configValue(str(key)));
    }

    @Implementation
    protected static int jniGetConfigInt(byte[] key, int scope) {
        return toInt(configValue(str(key)));
    }

    @Implementation
    protected static byte[] jniGetConfigString(byte[] key, int scope) {
        return bytes(configValue(str(key)));
    }

    @Implementation
    protected static byte[] jniGetConfigIpString(byte[] key, int scope) {
        return bytes(configValue(str(key)));
    }

    /**
     * A map setting (e.g. the ACL list): the keys come back as an encoded list. A locked map takes
     * its keys from the policy value, a comma-separated text.
     */
    @Implementation
    protected static byte[] jniGetConfigMapKeys(byte[] key, int scope) {
        enterTest();
        String k = str(key);
        synchronized (LOCK) {
            String locked = policyOverrides.get(k);
            if (locked != null) {
                List<String> items = new ArrayList<>();
                for (String item : locked.split(",")) {
                    if (!item.trim().isEmpty()) {
                        items.add(item.trim());
                    }
                }
                return bytes(encodeList(items));
            }
            LinkedHashMap<String, String> map = mapValues.get(k);
            return bytes(encodeList(map == null ? Collections.<String>emptyList() : map.keySet()));
        }
    }

    @Implementation
    protected static void jniSetConfigBool(byte[] key, boolean value, int scope) {
        store(str(key), value ? "1" : "0", false);
    }

    @Implementation
    protected static void jniSetConfigInt(byte[] key, int value, int scope) {
        store(str(key), Integer.toString(value), false);
    }

    @Implementation
    protected static void jniSetConfigString(byte[] key, byte[] value, int scope) {
        store(str(key), str(value), false);
    }

    /** Kept readable inside the stand-in; only the trace hides it. */
    @Implementation
    protected static void jniSetConfigStringCrypted(byte[] key, byte[] value, int scope) {
        store(str(key), str(value), true);
    }

    @Implementation
    protected static void jniSetConfigIpString(byte[] key, byte[] value, int scope) {
        store(str(key), str(value), false);
    }

    /**
     * keys: encoded list of map keys (AddressUtils.encodeList). values: either an encoded list of
     * the same length, or one plain value for every key (JniAdExt passes its "mode" text here, e.g.
     * "true" for the ACL list).
     */
    @Implementation
    protected static void jniSetConfigMapKeys(byte[] key, byte[] keys, byte[] values, int scope) {
        enterTest();
        String k = str(key);
        List<String> names = decodeList(str(keys));
        if (names == null) {
            names = new ArrayList<>();
        }
        String rawValues = str(values);
        List<String> vals = rawValues.isEmpty() ? null : decodeList(rawValues);
        if (vals != null && vals.size() != names.size()) {
            vals = null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            map.put(names.get(i), vals != null ? vals.get(i) : rawValues);
        }
        synchronized (LOCK) {
            if (policyOverrides.containsKey(k)) {
                trace("warning", "config " + k + " is locked by policy, not changed");
                return;
            }
            mapValues.put(k, map);
        }
        trace("info", "config " + k + " = " + map.size() + " entries");
    }

    @Implementation
    protected static boolean jniIsConfigOverridden(byte[] key) {
        enterTest();
        synchronized (LOCK) {
            return policyOverrides.containsKey(str(key));
        }
    }

    /**
     * From RestrictionsHandler: (default keys, default values, override keys, override values),
     * each an encoded list. Each call replaces the whole policy set (it re-reads all restrictions).
     */
    @Implementation
    protected static void jniSetGroupPolicies(byte[] policyKeys, byte[] policyValues, byte[] lockedKeys,
            byte[] overrideValues) {
        enterTest();
        Map<String, String> defs = pair(policyKeys, policyValues);
        Map<String, String> locks = pair(lockedKeys, overrideValues);
        synchronized (LOCK) {
            policyDefaults.clear();
            policyDefaults.putAll(defs);
            policyOverrides.clear();
            policyOverrides.putAll(locks);
        }
        trace("info", "group policies: " + defs.size() + " defaults, " + locks.size() + " locked " + locks.keySet());
    }

    private static Map<String, String> pair(byte[] keys, byte[] values) {
        List<String> k = decodeList(str(keys));
        List<String> v = decodeList(str(values));
        Map<String, String> result = new LinkedHashMap<>();
        if (k == null) {
            return result;
        }
        for (int i = 0; i < k.size(); i++) {
            if (!k.get(i).isEmpty()) {
                result.put(k.get(i), v != null && i < v.size() ? v.get(i) : "");
            }
        }
        return result;
    }

    // =============================================================================================
    // String table, URLs, result texts.
    // =============================================================================================

    @Implementation
    protected static byte[] jniGetStringResource(byte[] id) {
        String key = str(id);
        return bytes(strings().getProperty(key, key));
    }

    /** A URL made from the key, on a reserved example domain. */
    @Implementation
    protected static byte[] jniGetUrlResource(byte[] id) {
        String key = str(id);
        String path = key.endsWith(".href") ? key.substring(0, key.length() - 5) : key;
        return bytes("https://example.com/" + path.replace('.', '/'));
    }

    @Implementation
    protected static byte[] jniGetResultString(int resultId, int resultCode) {
        return bytes(strings().getProperty("result." + resultId + "." + resultCode,
                "Result " + resultId + " (code " + resultCode + ")"));
    }

    // =============================================================================================
    // Licence: every answer refuses. Nothing (key, setting, date) makes any of them pass.
    // =============================================================================================

    /** LicenseStatus.bt_free. */
    private static final byte BANNER_FREE = 2;

    @Implementation
    protected static int jniGetLicenseConfigInt(byte[] key) {
        return 0;
    }

    @Implementation
    protected static byte[] jniGetLicenseConfigString(byte[] key) {
        String k = str(key);
        return bytes(k.startsWith("ad.license.info.") ? licence().getProperty(k, "") : "");
    }

    @Implementation
    protected static byte[] jniGetLicenseConfigDisallowedString(byte[] key) {
        return bytes(licence().getProperty("disallowed"));
    }

    @Implementation
    protected static boolean jniIsFreeLicense() {
        return true;
    }

    @Implementation
    protected static boolean jniDoesLicenseAllowAddressBook() {
        return false;
    }

    @Implementation
    protected static boolean jniCanRemoveLicense() {
        return false;
    }

    @Implementation
    protected static byte[] jniGetLicenseName() {
        return bytes("");
    }

    @Implementation
    protected static byte jniGetLicenseBannerType() {
        return BANNER_FREE;
    }

    /** Registration always fails; the app learns the (unchanged) state through on_license_changed. */
    @Implementation
    protected static void jniRegisterLicense(byte[] licenseKey) {
        trace("error", "licence registration failed: no licence server");
        callback("on_license_changed", new Class<?>[0]);
    }

    @Implementation
    protected static void jniRefreshLicense() {
        trace("info", "licence refresh: free licence");
        callback("on_license_changed", new Class<?>[0]);
    }

    // =============================================================================================
    // Version.
    // =============================================================================================

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 0;
    private static final int VERSION_BUILD = 0;
    /** Decimal digits yyyyMMddHHmmss, as JniAdExt.getVersionDate reads them. */
    private static final long VERSION_TIMESTAMP = 20250601120000L;
    private static final String VERSION_COMMIT = "stand-in";

    @Implementation
    protected static int jniGetVersionMajor() {
        return VERSION_MAJOR;
    }

    @Implementation
    protected static int jniGetVersionMinor() {
        return VERSION_MINOR;
    }

    @Implementation
    protected static int jniGetVersionBuild() {
        return VERSION_BUILD;
    }

    @Implementation
    protected static long jniGetVersionTimestamp() {
        return VERSION_TIMESTAMP;
    }

    @Implementation
    protected static byte[] jniGetVersionCommit() {
        return bytes(VERSION_COMMIT);
    }

    // =============================================================================================
    // Addresses: ID (9-10 digits), alias name@namespace, host name, IPv4/IPv6 (optional port).
    // =============================================================================================

    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final Pattern ALIAS_PART = Pattern.compile("[\\p{L}\\p{N}_.\\-]+");
    private static final Pattern HOST_LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?");
    private static final Pattern IPV4 = Pattern.compile(
            "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])(\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])){3}");
    private static final Pattern HEX_GROUP = Pattern.compile("[0-9A-Fa-f]{1,4}");

    static boolean isIpv4(String s) {
        return IPV4.matcher(s).matches();
    }

    static boolean isIpv6(String s) {
        int pct = s.indexOf('%');
        if (pct >= 0) {
            s = s.substring(0, pct); // zone id
        }
        if (s.indexOf(':') < 0) {
            return false;
        }
        int dbl = s.indexOf("::");
        if (dbl >= 0 && s.indexOf("::", dbl + 1) >= 0) {
            return false;
        }
        int groups = 0;
        String[] parts = s.split(":", -1);
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.isEmpty()) {
                continue; // part of "::" (checked above) or a leading/trailing "::"
            }
            if (i == parts.length - 1 && p.indexOf('.') >= 0) {
                if (!isIpv4(p)) {
                    return false;
                }
                groups += 2;
            } else if (HEX_GROUP.matcher(p).matches()) {
                groups++;
            } else {
                return false;
            }
        }
        if (s.startsWith(":") && !s.startsWith("::") || s.endsWith(":") && !s.endsWith("::")) {
            return false;
        }
        return dbl >= 0 ? groups < 8 : groups == 8;
    }

    static boolean isPort(String p) {
        if (!DIGITS.matcher(p).matches() || p.length() > 5) {
            return false;
        }
        int n = Integer.parseInt(p);
        return n > 0 && n <= 65535;
    }

    static boolean isHostName(String s) {
        if (s.length() > 253) {
            return false;
        }
        String[] labels = s.split("\\.", -1);
        for (String label : labels) {
            if (!HOST_LABEL.matcher(label).matches()) {
                return false;
            }
        }
        // A name made only of digits and dots is a (broken) number or IPv4, not a host name.
        return labels[labels.length - 1].matches(".*[A-Za-z].*");
    }

    static boolean isAddress(String s) {
        if (s.isEmpty()) {
            return false;
        }
        // An ID may come with spaces between digit groups ("123 456 789").
        String compact = s.replaceAll("\\s+", "");
        if (DIGITS.matcher(compact).matches()) {
            return compact.length() == 9 || compact.length() == 10;
        }
        if (!compact.equals(s)) {
            return false;
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            return at == s.lastIndexOf('@') && ALIAS_PART.matcher(s.substring(0, at)).matches()
                    && ALIAS_PART.matcher(s.substring(at + 1)).matches();
        }
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            if (close < 0 || !isIpv6(s.substring(1, close))) {
                return false;
            }
            String rest = s.substring(close + 1);
            return rest.isEmpty() || rest.startsWith(":") && isPort(rest.substring(1));
        }
        if (isIpv6(s)) {
            return true;
        }
        int colon = s.lastIndexOf(':');
        String host = s;
        if (colon >= 0) {
            if (!isPort(s.substring(colon + 1))) {
                return false;
            }
            host = s.substring(0, colon);
        }
        return isIpv4(host) || isHostName(host);
    }

    @Implementation
    protected static boolean jniIsAddressValid(byte[] address) {
        return isAddress(str(address));
    }

    @Implementation
    protected static boolean jniIsIpAddress(byte[] address) {
        String s = str(address).trim();
        return isIpv4(s) || isIpv6(s);
    }

    // =============================================================================================
    // Null safety only: JniAdExt decodes these results without a null check, so they give ""
    // (the areas behind them are not stood in for yet).
    // =============================================================================================

    @Implementation
    protected static byte[] jniGetAdLanguage() {
        return bytes("");
    }

    @Implementation
    protected static byte[] jniGetFileSizeString(long size) {
        return bytes("");
    }

    @Implementation
    protected static byte[] jniGetInvitationMsg() {
        return bytes("");
    }

    @Implementation
    protected static byte[] jniGetSessionConfigString(int strID) {
        return bytes(SessionStub.getString(strID));
    }

    // =============================================================================================
    // Speed dial: the devices connected to, newest first; the user's favourites and names stay.
    // =============================================================================================

    static final class Recent {
        final long id;
        final long cid;
        final String alias;
        String name = "";
        boolean favorite;

        Recent(long id, long cid, String alias) {
            this.id = id;
            this.cid = cid;
            this.alias = alias;
        }
    }

    private static final List<Recent> recents = new ArrayList<>();
    private static long nextRecentId = 1;

    /** A connect to a known peer puts it first in the speed dial (once per device). */
    static void addRecent(long cid, String alias) {
        synchronized (LOCK) {
            Recent entry = null;
            for (Recent r : recents) {
                if (r.cid == cid) {
                    entry = r;
                }
            }
            recents.remove(entry);
            recents.add(0, entry != null ? entry : new Recent(nextRecentId++, cid, alias));
        }
    }

    private static Recent recent(long id) {
        for (Recent r : recents) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.SpeedDialItem[] jniGetSpeedDialItems() {
        synchronized (LOCK) {
            com.nortetra.anydeskandroid.SpeedDialItem[] items = new com.nortetra.anydeskandroid.SpeedDialItem[recents.size()];
            for (int i = 0; i < items.length; i++) {
                Recent r = recents.get(i);
                items[i] = new com.nortetra.anydeskandroid.SpeedDialItem(r.id, r.cid, bytes(r.alias), bytes(""),
                        bytes(r.name), bytes(""), 0xFF3F51B5, 0xFF009688, r.favorite);
            }
            return items;
        }
    }

    @Implementation
    protected static void jniRemoveSpeedDialItem(long itemId) {
        synchronized (LOCK) {
            recents.remove(recent(itemId));
        }
    }

    @Implementation
    protected static void jniRenameSpeedDialItem(long itemId, byte[] value) {
        synchronized (LOCK) {
            Recent r = recent(itemId);
            if (r != null) {
                r.name = str(value);
            }
        }
    }

    @Implementation
    protected static void jniSetFavoriteSpeedDialItem(long itemId, boolean itemValue) {
        synchronized (LOCK) {
            Recent r = recent(itemId);
            if (r != null) {
                r.favorite = itemValue;
            }
        }
    }

    // ---- area: connect by address, password, discovery (ConnectStub) ----

    @Implementation
    protected static void jniConnect(byte[] profileName) {
        enterTest();
        ConnectStub.connect(str(profileName), ownCid(false), configValue(ALIAS_KEY));
    }

    @Implementation
    protected static void jniHandlePassword(byte[] pwd, boolean x) {
        ConnectStub.password(str(pwd), configValue(ALIAS_KEY));
    }

    @Implementation
    protected static void jniClosePanel() {
        ConnectStub.closePanel();
    }

    @Implementation
    protected static boolean jniEnableAutoDiscovery(boolean enable) {
        enterTest();
        return ConnectStub.enableDiscovery(enable);
    }

    // Lists the engine keeps for areas that have none yet: empty, never null.

    // ---- area: session (remote view, input, session settings, playback) ----

    // After the password (SessionStub): the peer's two-factor code and the terminal session.

    @Implementation
    protected static void jniHandleAuthenticationCode(byte[] code) {
        SessionStub.authenticationCode(str(code));
    }

    @Implementation
    protected static void jniHandleTerminal(byte[] input, boolean accepted) {
        SessionStub.terminal(str(input));
    }

    // Input natives: the engine records what it receives (SessionStub.inputs()).

    @Implementation
    protected static void jniOnKey(int keyCode, int metaState) {
        SessionStub.input("key " + keyCode + " " + metaState);
    }

    @Implementation
    protected static void jniOnStringInput(byte[] input) {
        SessionStub.input("text " + str(input));
    }

    @Implementation
    protected static void jniOnStringInputFallback(byte[] text, int length, int start) {
        SessionStub.input("text-fallback " + str(text) + " " + length + " " + start);
    }

    @Implementation
    protected static void jniOnMouse(int buttons, float x, float y) {
        SessionStub.input("mouse " + buttons + " " + SessionStub.num(x) + " " + SessionStub.num(y));
    }

    @Implementation
    protected static void jniOnMouseRelativeStart() {
        SessionStub.input("touchpad-start");
    }

    @Implementation
    protected static void jniOnMouseRelative(int buttons, float x, float y) {
        SessionStub.input("touchpad " + buttons + " " + SessionStub.num(x) + " " + SessionStub.num(y));
    }

    @Implementation
    protected static void jniOnStartScroll(float dx, float dy) {
        SessionStub.input("pan-start " + SessionStub.num(dx) + " " + SessionStub.num(dy));
    }

    @Implementation
    protected static void jniOnScroll(float x, float y) {
        SessionStub.input("pan " + SessionStub.num(x) + " " + SessionStub.num(y));
    }

    @Implementation
    protected static void jniOnEndScroll() {
        SessionStub.input("pan-end");
    }

    @Implementation
    protected static void jniOnVScroll(float dx, float dy, int direction) {
        SessionStub.input("vscroll " + SessionStub.num(dx) + " " + SessionStub.num(dy) + " " + direction);
    }

    @Implementation
    protected static void jniOnHScroll(float dx, float dy, int direction) {
        SessionStub.input("hscroll " + SessionStub.num(dx) + " " + SessionStub.num(dy) + " " + direction);
    }

    @Implementation
    protected static void jniOnStartPanZoom(float dx, float dy, float dz) {
        SessionStub.input("zoom-start " + SessionStub.num(dx) + " " + SessionStub.num(dy) + " " + SessionStub.num(dz));
    }

    @Implementation
    protected static void jniOnPanZoom(float dx, float dy, float dz) {
        SessionStub.input("zoom " + SessionStub.num(dx) + " " + SessionStub.num(dy) + " " + SessionStub.num(dz));
    }

    @Implementation
    protected static void jniOnEndPanZoom() {
        SessionStub.input("zoom-end");
    }

    /** A pointer event of direct touch: (capability, source, device, operation, ...) as JniAdExt.onMotion passes them. */
    @Implementation
    protected static void jniOnMotion(byte action, byte source, int actionIndex, byte toolType, int buttonState,
            int metaState, byte edgeFlags, int rawX, int rawY, float x, float y, int scrollAxis, int[] pointerIds,
            float[] pointerXs, float[] pointerYs) {
        SessionStub.input("motion " + action + " " + source + " " + toolType + " pointers "
                + (pointerIds == null ? 0 : pointerIds.length));
    }

    @Implementation
    protected static void jniOnSendSas() {
        SessionStub.sendSas();
    }

    // The running session: what the peer supports, monitors, privacy, recording, elevation, restart.

    @Implementation
    protected static int jniGetRemoteOsType() {
        return SessionStub.remoteOs();
    }

    @Implementation
    protected static long jniGetRemoteCaps() {
        return SessionStub.remoteCaps();
    }

    @Implementation
    protected static int jniGetMonitorCount() {
        return SessionStub.monitorCount();
    }

    @Implementation
    protected static int jniGetCurrentMonitor() {
        return SessionStub.currentMonitor();
    }

    @Implementation
    protected static void jniSelectMonitor(int monitor) {
        SessionStub.selectMonitor(monitor);
    }

    @Implementation
    protected static boolean jniIsSasSupported() {
        return SessionStub.sasSupported();
    }

    @Implementation
    protected static boolean jniIsMotionInputSupported() {
        return SessionStub.motionInputSupported();
    }

    @Implementation
    protected static boolean jniIsPrivacySupported() {
        return SessionStub.privacySupported();
    }

    @Implementation
    protected static boolean jniGetPrivacyMode() {
        return SessionStub.privacyMode();
    }

    @Implementation
    protected static boolean jniGetPrivacyStatus() {
        return SessionStub.privacyMode();
    }

    @Implementation
    protected static void jniOnPrivacyMode(boolean enable) {
        SessionStub.setPrivacyMode(enable);
    }

    @Implementation
    protected static boolean jniIsRemoteRestartSupported() {
        return SessionStub.remoteRestartSupported();
    }

    @Implementation
    protected static void jniOnRemoteRestart(int flags) {
        SessionStub.remoteRestart(flags);
    }

    @Implementation
    protected static boolean jniCanToggleSessionRecording() {
        return SessionStub.canToggleRecording();
    }

    @Implementation
    protected static boolean jniIsSessionRecordingActive() {
        return SessionStub.recording();
    }

    @Implementation
    protected static void jniOnStartSessionRecording() {
        SessionStub.setRecording(true);
    }

    @Implementation
    protected static void jniOnStopSessionRecording() {
        SessionStub.setRecording(false);
    }

    @Implementation
    protected static boolean jniIsRequestElevationSupported() {
        return SessionStub.elevationSupported();
    }

    @Implementation
    protected static boolean jniIsRequestElevationWithCredentialsSupported() {
        return SessionStub.elevationWithCredentialsSupported();
    }

    @Implementation
    protected static void jniOnRequestElevation() {
        SessionStub.requestElevation();
    }

    @Implementation
    protected static void jniOnRequestElevationWithCredentials(byte[] username, byte[] password) {
        SessionStub.requestElevation(str(username), str(password));
    }

    // The session's files (SessionStub): the screenshot, files sent to the peer, files it offers.

    @Implementation
    protected static void jniOnSaveScreenshot() {
        SessionStub.screenshot();
    }

    @Implementation
    protected static boolean jniCanClipbrdFiles() {
        return SessionStub.canSendFiles();
    }

    @Implementation
    protected static void jniSendFileOffer(byte[] paths) {
        SessionStub.sendFiles(str(paths));
    }

    @Implementation
    protected static boolean jniHasFilesToAccept() {
        return SessionStub.hasFilesToAccept();
    }

    @Implementation
    protected static void jniOnAcceptFiles() {
        SessionStub.acceptFiles();
    }

    // Session settings (app.modes.SessionSetting ids).

    @Implementation
    protected static boolean jniCanSessionConfig(int type) {
        return SessionStub.canConfig(type);
    }

    @Implementation
    protected static boolean jniGetSessionConfigBool(int boolID) {
        return SessionStub.getBool(boolID);
    }

    @Implementation
    protected static int jniGetSessionConfigInt(int intID) {
        return SessionStub.getInt(intID);
    }

    @Implementation
    protected static void jniSetSessionConfigBool(int boolID, boolean boolVal) {
        SessionStub.setBool(boolID, boolVal);
    }

    @Implementation
    protected static void jniSetSessionConfigInt(int intID, int intVal) {
        SessionStub.setInt(intID, intVal);
    }

    @Implementation
    protected static void jniSetSessionConfigString(int strID, byte[] strVal) {
        SessionStub.setString(strID, str(strVal));
    }

    // Playback of a recording file.

    @Implementation
    protected static void jniPlayback(byte[] path) {
        enterTest();
        SessionStub.play(str(path));
    }

    @Implementation
    protected static void jniSetPlaybackPaused(boolean paused) {
        SessionStub.setPaused(paused);
    }

    @Implementation
    protected static void jniSetPlaybackSpeed(float speed) {
        SessionStub.setSpeed(speed);
    }

    @Implementation
    protected static void jniSeekPlayback(double position) {
        SessionStub.seek(position);
    }

    @Implementation
    protected static void jniRewindPlayback() {
        SessionStub.rewind();
    }

    // ---- area: file manager ----

    // File manager: FileManagerStub (local side = this device's files, remote side = a folder of
    // this machine). The booleans mean "local side" (the convention of JniAdExt's callers).

    @Implementation
    protected static void jniBrowseFiles(byte[] address) {
        enterTest();
        FileManagerStub.browse(str(address));
    }

    @Implementation
    protected static void jniBrowseFilesFromOngoingConnection() {
        enterTest();
        FileManagerStub.browseOngoing();
    }

    @Implementation
    protected static void jniFileManagerChangeCurrentPath(boolean isFromServer, byte[] path) {
        FileManagerStub.changePath(isFromServer, str(path));
    }

    @Implementation
    protected static void jniFileManagerOnHomeClicked(boolean home) {
        FileManagerStub.home(home);
    }

    @Implementation
    protected static void jniFileManagerOnRefreshClicked(boolean isFromServer) {
        FileManagerStub.refresh(isFromServer);
    }

    @Implementation
    protected static void jniFileManagerCreateFolder(boolean isFromServer, byte[] filename) {
        FileManagerStub.createFolder(isFromServer, str(filename));
    }

    /** (local, old name, new name), as JniAdExt.fileManagerRenameFile passes them. */
    @Implementation
    protected static void jniFileManagerRenameFile(boolean dstRead, byte[] dst, byte[] origPath) {
        FileManagerStub.rename(dstRead, str(dst), str(origPath));
    }

    @Implementation
    protected static void jniFileManagerDeleteFiles(boolean isFromServer, byte[] filenameString) {
        List<String> names = decodeList(str(filenameString));
        FileManagerStub.delete(isFromServer, names == null ? new ArrayList<String>() : names);
    }

    @Implementation
    protected static void jniFileManagerDeleteConfirmDialogResolve(int dialogId, int size, boolean extractAll) {
        FileManagerStub.resolveDelete(dialogId, size, extractAll);
    }

    @Implementation
    protected static void jniFileManagerDeleteConfirmDialogCancel(int dialogId) {
        FileManagerStub.cancelDelete(dialogId);
    }

    @Implementation
    protected static void jniFileManagerTransferFiles(boolean isFromServer, byte[] selectedPaths) {
        List<String> names = decodeList(str(selectedPaths));
        FileManagerStub.transfer(isFromServer, names == null ? new ArrayList<String>() : names);
    }

    @Implementation
    protected static void jniFileManagerConflictDialogResolve(int dialogId, int conflictFlag, int resolution,
            boolean convFolder) {
        FileManagerStub.resolveConflict(dialogId, resolution, convFolder);
    }

    @Implementation
    protected static void jniFileManagerConflictDialogCancel(int dialogId) {
        FileManagerStub.cancelConflict(dialogId);
    }

    @Implementation
    protected static void jniFileManagerRemoveProgressItem(int size) {
        FileManagerStub.removeProgressItem(size);
    }

    @Implementation
    protected static void jniFileManagerRequestFileProperties(boolean isFromServer, byte[] filename) {
        List<String> names = decodeList(str(filename));
        FileManagerStub.properties(isFromServer, names == null ? new ArrayList<String>() : names);
    }

    /** Properties are computed at once, so there is nothing left to abort. */
    @Implementation
    protected static void jniFileManagerAbortRequestForFileProperties(boolean abort) {
    }

    // ---- area: incoming sessions and background parts ----

    // Incoming sessions: the state lives in IncomingStub (a test raises a peer's request there).

    @Implementation
    protected static void jniOnAcceptSession(int sessionId) {
        IncomingStub.accept(sessionId);
    }

    @Implementation
    protected static void jniOnRejectSession(int sessionId) {
        IncomingStub.reject(sessionId);
    }

    @Implementation
    protected static void jniCloseIncomingConnection(int connectionId) {
        IncomingStub.close(connectionId, "closed");
    }

    @Implementation
    protected static void jniKickoutIncomingConnection(int connectionId) {
        IncomingStub.kickout(connectionId);
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.PermissionProfile jniGetSessionPermissionProfile(int id,
            byte[] profileName) {
        return IncomingStub.sessionProfile(id, str(profileName));
    }

    @Implementation
    protected static void jniSelectPermissionProfile(int id, byte[] name) {
        IncomingStub.selectProfile(id, str(name));
    }

    @Implementation
    protected static void jniSetCurrentProfilePermission(int id, int permission, boolean enabled) {
        IncomingStub.setPermission(id, permission, enabled);
    }

    @Implementation
    protected static void jniAcceptBackendFiles(int sessionId) {
        IncomingStub.acceptFiles(sessionId);
    }

    // ---- area: address book and account ----

    // Address book: AbookStub (books, entries, tags as the user makes them; online states).
    // Account: AccountStub (logins checked against accounts.properties).

    @Implementation
    protected static void jniOnAddressBookOpen() {
        enterTest();
        AbookStub.openBook();
    }

    @Implementation
    protected static void jniOnAddressBookClose() {
        AbookStub.closeBook();
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.Roster[] jniGetRosters() {
        return AbookStub.rosters();
    }

    @Implementation
    protected static long jniGetSelectedRosterId() {
        return AbookStub.selectedId();
    }

    @Implementation
    protected static int jniGetSelectedRosterType() {
        return AbookStub.selectedType();
    }

    @Implementation
    protected static void jniSelectRosterId(long rosterId) {
        AbookStub.select(rosterId);
    }

    @Implementation
    protected static void jniResetRosters() {
        trace("info", "address book: cached lists dropped");
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.RosterItem[] jniGetRosterItems() {
        return AbookStub.items();
    }

    @Implementation
    protected static void jniAddRosterItem(long itemId, byte[] itemValue, byte[] targetValue, byte[] extraValue) {
        AbookStub.addItem(itemId, str(itemValue), str(targetValue), str(extraValue));
    }

    /** (book, entry, ID, host name, alias, name, comment), as JniAdExt.updateRosterItem sends them. */
    @Implementation
    protected static void jniUpdateRosterItem(long item1Tag, long item2Tag, long itemID, byte[] item1Value,
            byte[] toItemValue, byte[] item2Value, byte[] item3value) {
        AbookStub.updateItem(item1Tag, item2Tag, itemID, str(item1Value), str(toItemValue), str(item2Value),
                str(item3value));
    }

    @Implementation
    protected static void jniDeleteRosterItem(long itemId, long extraId) {
        AbookStub.deleteItem(itemId, extraId);
    }

    @Implementation
    protected static byte[] jniGetRosterTags() {
        return bytes(encodeList(AbookStub.tags()));
    }

    /** (book, entry, removed tags, added tags), the tag lists encoded as AddressUtils.encodeList. */
    @Implementation
    protected static void jniUpdateRosterItemTags(long item1Tag, long item2Tag, byte[] tagvalue, byte[] toValue) {
        List<String> removed = decodeList(str(tagvalue));
        List<String> added = decodeList(str(toValue));
        AbookStub.updateItemTags(item1Tag, item2Tag, removed == null ? new ArrayList<String>() : removed,
                added == null ? new ArrayList<String>() : added);
    }

    @Implementation
    protected static void jniRenameRosterItemTag(long itemTag, byte[] tag, byte[] toValue) {
        AbookStub.renameTag(itemTag, str(tag), str(toValue));
    }

    @Implementation
    protected static void jniDeleteRosterItemTag(long itemTag, byte[] tagValue) {
        AbookStub.deleteTag(itemTag, str(tagValue));
    }

    @Implementation
    protected static void jniMonitorOnlineStates(long[] ids) {
        AbookStub.monitor(ids);
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.AnynetAccountInfo jniAnynetAccountGetAccountInfo() {
        return AccountStub.info();
    }

    @Implementation
    protected static byte[] jniAnynetAccountGetRememberedUser() {
        return bytes(AccountStub.rememberedUser());
    }

    @Implementation
    protected static void jniAnynetAccountLogin(boolean rememberUser, byte[] userName, byte[] password, byte[] otp,
            byte[] ssoToken) {
        AccountStub.login(rememberUser, str(userName), str(password), str(otp), str(ssoToken));
    }

    @Implementation
    protected static void jniAnynetAccountOtpLogin(byte[] otp) {
        AccountStub.otpLogin(str(otp));
    }

    @Implementation
    protected static void jniAnynetAccountRequestSsoAuthInfo(byte[] userName) {
        AccountStub.requestSso(str(userName));
    }

    @Implementation
    protected static void jniAnynetAccountAbortOAuth() {
        AccountStub.abortOAuth();
    }

    @Implementation
    protected static void jniAnynetAccountLogout() {
        AccountStub.logout();
    }

    // ---- area: settings pages ----
    // Alias, permission profiles, password strength, two-factor key and codes, tokens: SettingsStub.

    @Implementation
    protected static void jniQueryAlias(byte[] alias) {
        SettingsStub.queryAlias(str(alias));
    }

    @Implementation
    protected static void jniRegisterAlias(byte[] alias) {
        SettingsStub.registerAlias(str(alias));
    }

    @Implementation
    protected static com.nortetra.anydeskandroid.PermissionProfile[] jniGetPermissionProfiles() {
        return SettingsStub.permissionProfiles();
    }

    @Implementation
    protected static boolean jniCanAddCustomProfile() {
        return SettingsStub.canAddCustomProfile();
    }

    @Implementation
    protected static byte[] jniIsValidPermissionProfileName(byte[] profileName) {
        return bytes(SettingsStub.profileNameError(str(profileName)));
    }

    @Implementation
    protected static void jniNewPermissionProfile(byte[] profileName) {
        SettingsStub.newProfile(str(profileName));
    }

    @Implementation
    protected static void jniRenamePermissionProfile(byte[] oldName, byte[] newName) {
        SettingsStub.renameProfile(str(oldName), str(newName));
    }

    @Implementation
    protected static void jniDeletePermissionProfile(byte[] profileName) {
        SettingsStub.deleteProfile(str(profileName));
    }

    @Implementation
    protected static void jniSetProfileEnabled(byte[] profileName, boolean enabled) {
        SettingsStub.setEnabled(str(profileName), enabled);
    }

    @Implementation
    protected static void jniSetProfilePermission(byte[] profileName, int permission, boolean enabled) {
        SettingsStub.setPermission(str(profileName), permission, enabled);
    }

    @Implementation
    protected static void jniSetProfilePwd(byte[] profileName, byte[] pwd) {
        SettingsStub.setPassword(str(profileName), str(pwd));
    }

    @Implementation
    protected static boolean jniIsProfileUsingPwd(byte[] profileName) {
        return SettingsStub.usesPassword(str(profileName));
    }

    @Implementation
    protected static void jniSavePwd(byte[] pwd) {
        SettingsStub.savePresetPassword(str(pwd));
    }

    @Implementation
    protected static boolean jniHasOverridePwd() {
        return SettingsStub.hasPresetPassword();
    }

    @Implementation
    protected static boolean jniHasPwd() {
        return SettingsStub.hasPassword();
    }

    @Implementation
    protected static int jniGetPwdStrength(byte[] pwdStr) {
        return SettingsStub.passwordStrength(str(pwdStr));
    }

    @Implementation
    protected static byte[] jniMake2faKey() {
        return SettingsStub.makeKey();
    }

    @Implementation
    protected static byte[] jniBase322faKey(byte[] bytes) {
        return bytes(SettingsStub.base32(bytes));
    }

    @Implementation
    protected static byte[] jniGet2faQrCode(byte[] key) {
        return SettingsStub.qrCodePng(key);
    }

    @Implementation
    protected static byte[] jniMake2faShiftedOtps(byte[] key, long timestamp) {
        return bytes(encodeList(SettingsStub.shiftedOtps(key, timestamp)));
    }

    @Implementation
    protected static void jniSave2faKey(byte[] key) {
        SettingsStub.saveKey(key);
    }

    @Implementation
    protected static byte[] jniGet2faKey() {
        return SettingsStub.savedKey();
    }

    @Implementation
    protected static boolean jniIs2faEnabled() {
        return SettingsStub.is2faEnabled();
    }

    /** No time server: the server time is this machine's clock. */
    @Implementation
    protected static void jniRequestServerTime() {
        callback("on_server_time_received", new Class<?>[] {long.class}, System.currentTimeMillis());
    }

    @Implementation
    protected static void jniRevokeTokens() {
        SettingsStub.revokeTokens();
    }

    @Implementation
    protected static boolean jniGetTelemetryConsent() {
        return SettingsStub.telemetryConsent();
    }

    @Implementation
    protected static void jniSetTelemetryConsent(boolean consent) {
        SettingsStub.setTelemetryConsent(consent);
    }

    // ---- area: vpn and tcp tunnels ----

    // TCP tunnel rules and VPN: TunnelStub (per-peer rules, a working copy on load; no tunnel device).

    @Implementation
    protected static void jniLoadTcpTunnelConfig(long itemId, byte[] address) {
        enterTest();
        synchronized (LOCK) {
            TunnelStub.load(itemId, str(address));
        }
    }

    /** local: true for the reverse rules (their host is on this side). */
    @Implementation
    protected static byte[] jniGetTcpTunnelConfig(boolean local) {
        enterTest();
        synchronized (LOCK) {
            return bytes(encodeList(TunnelStub.config(local)));
        }
    }

    @Implementation
    protected static int[] jniOnTcpTunnelEdited(boolean local, int index, byte[] localPort, byte[] remoteHost,
            byte[] remotePort) {
        enterTest();
        // JniAdExt passes the row as (host, local port field, remote port field)
        synchronized (LOCK) {
            return TunnelStub.edit(local, index, str(localPort), str(remoteHost), str(remotePort));
        }
    }

    @Implementation
    protected static int[] jniOnTcpTunnelDeleted(boolean local, int index) {
        enterTest();
        synchronized (LOCK) {
            return TunnelStub.delete(local, index);
        }
    }

    @Implementation
    protected static int[] jniEncodeTcpTunnelConfigStatus() {
        enterTest();
        synchronized (LOCK) {
            return TunnelStub.status();
        }
    }

    @Implementation
    protected static void jniSaveTcpTunnelConfig() {
        enterTest();
        synchronized (LOCK) {
            TunnelStub.save();
        }
    }

    @Implementation
    protected static void jniResetTcpTunnelConfig() {
        enterTest();
        synchronized (LOCK) {
            TunnelStub.reset();
        }
    }

    @Implementation
    protected static boolean jniIsTcpTunnelingSupported() {
        return true;
    }

    @Implementation
    protected static boolean jniIsVpnSupported() {
        return true;
    }

    @Implementation
    protected static void jniConnectVpn(byte[] name) {
        enterTest();
        TunnelStub.connect(str(name));
    }

    @Implementation
    protected static void jniStartVpn() {
        enterTest();
        TunnelStub.connect("the peer of the session");
    }

    @Implementation
    protected static void jniStopVpn() {
        enterTest();
        TunnelStub.stop();
    }

    @Implementation
    protected static void jniOnVpnPrepareResult(int result, boolean success) {
        enterTest();
        TunnelStub.prepared(result, success);
    }

    // ---- area: setup, trace, about ----

    /** The engine's notices of the free software it contains: the stand-in contains none. */
    @Implementation
    protected static byte[] jniGetResourceFoss() {
        return bytes("The engine stand-in contains no third-party software.");
    }

    /** The stand-in's peers let their system information be read (SystemInfoStub). */
    @Implementation
    protected static boolean jniIsSystemInfoPermitted() {
        return true;
    }

    /** Asks the session's peer for its system information; the report comes through reportSystemInfo. */
    @Implementation
    protected static boolean jniRequestSystemInfo() {
        enterTest();
        return SystemInfoStub.request();
    }

    // =============================================================================================
    // Reset between tests. Clears all state; the read-only data tables stay loaded and the own ID
    // stays with the process (JniAdExt caches it in its own statics too).
    //
    // Robolectric 4.18 calls @Resetter methods only through a registered ShadowProvider, not for
    // shadows named in robolectric.properties. So the stand-in also resets itself when it is used
    // under a new Application (Robolectric creates one per test, before Application.onCreate).
    // =============================================================================================

    private static WeakReference<Object> owner;

    @SuppressWarnings("deprecation")
    private static void enterTest() {
        Object app = RuntimeEnvironment.application;
        if (app == null) {
            return;
        }
        synchronized (LOCK) {
            Object previous = owner == null ? null : owner.get();
            if (previous == app) {
                return;
            }
            if (owner != null) {
                clearState();
            }
            owner = new WeakReference<>(app);
        }
    }

    private static void clearState() {
        synchronized (LOCK) {
            IncomingStub.clear();
            dataPath = "";
            serviceStarted = false;
            traceFile = null;
            userValues.clear();
            mapValues.clear();
            policyDefaults.clear();
            policyOverrides.clear();
            cryptedKeys.clear();
            recents.clear();
            ConnectStub.clear();
            SessionStub.clear();
            SettingsStub.clear();
            TunnelStub.clear();
            FileManagerStub.clear();
            AbookStub.clear();
            AccountStub.clear();
        }
    }

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            clearState();
            owner = null;
        }
    }
}
