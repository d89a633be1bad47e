/*
 * Stand-in for the engine's system information report of a session's peer (part of the native
 * engine `adext` behind com.nortetra.jni.JniAdExt), called from ShadowJniAdExt. Only the peer of an
 * established session (ConnectStub) is asked. Its OS, user and computer name are those of
 * peers.properties; as for the file manager's remote side, the peer runs on this machine, so its
 * hardware, network, drives and time zone are read from the host (/proc, network interfaces, file
 * system roots). The report goes through JniAdExt.reportSystemInfo, as the engine sends it.
 */
package enginestub;

import java.io.File;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class SystemInfoStub {

    private SystemInfoStub() {
    }

    private static byte[] b(String s) {
        return ShadowJniAdExt.bytes(s);
    }

    private static byte[] list(List<String> items) {
        return ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(items));
    }

    /** The first "name : value" line of a /proc file, or "". */
    private static String procValue(String file, String name) {
        try {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a Linux host: the value is not available
        }
        return "";
    }

    private static long totalMemory() {
        String kb = procValue("/proc/meminfo", "MemTotal"); // "16318040 kB"
        try {
            return Long.parseLong(kb.replaceAll("[^0-9]", "")) * 1024L;
        } catch (NumberFormatException e) {
            return Runtime.getRuntime().maxMemory();
        }
    }

    private static String netmask(int prefix) {
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return ((mask >> 24) & 0xFF) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
    }

    private static String mac(byte[] hw) {
        if (hw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : hw) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** app.modes.OperatingSystem codes 0..7. */
    private static final String[] OS_NAMES = {"", "Windows", "Linux", "FreeBSD", "macOS", "iOS", "Android", "tvOS"};

    /** Asks the session's peer; false (nothing sent) without an established session. */
    static boolean request() {
        ConnectStub.Peer peer = ConnectStub.sessionPeer();
        if (peer == null) {
            ShadowJniAdExt.trace("warning", "system info: no session");
            return false;
        }
        report(peer);
        return true;
    }

    private static void report(ConnectStub.Peer peer) {
        List<String> adapterNames = new ArrayList<>();
        List<String> macs = new ArrayList<>();
        List<String> ips = new ArrayList<>();
        List<String> masks = new ArrayList<>();
        List<String> empty = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                String ip = "";
                String mask = "";
                for (InterfaceAddress a : ni.getInterfaceAddresses()) {
                    if (a.getAddress().getAddress().length == 4) {
                        ip = a.getAddress().getHostAddress();
                        mask = netmask(a.getNetworkPrefixLength());
                        break;
                    }
                }
                adapterNames.add(ni.getDisplayName());
                macs.add(mac(ni.getHardwareAddress()));
                ips.add(ip);
                masks.add(mask);
                empty.add("");
            }
        } catch (SocketException | RuntimeException e) {
            ShadowJniAdExt.trace("warning", "system info: no network interfaces: " + e.getMessage());
        }
        List<String> drives = new ArrayList<>();
        for (File root : File.listRoots()) {
            drives.add(root.getPath() + " " + (root.getTotalSpace() / (1024L * 1024L * 1024L)) + " GB");
        }
        List<String> processors = new ArrayList<>();
        processors.add(Runtime.getRuntime().availableProcessors() + " cores");
        String cpu = procValue("/proc/cpuinfo", "model name");
        if (cpu.isEmpty()) {
            cpu = System.getProperty("os.arch", "");
        }
        List<String> none = new ArrayList<>();
        ShadowJniAdExt.trace("info", "system info: reporting " + adapterNames.size() + " network adapters, "
                + drives.size() + " drives");
        ShadowJniAdExt.callback("reportSystemInfo", new Class<?>[] {int.class, byte[].class, byte[].class,
                byte[].class, byte[].class, byte[].class, byte[].class, byte[].class, byte[].class, byte[].class,
                long.class, byte[].class, int[].class, int[].class, byte[].class, byte[].class, byte[].class,
                byte[].class, byte[].class, byte[].class, byte[].class, byte[].class, byte[].class, byte[].class,
                byte[].class},
                0, // no displays: the host runs headless
                b(peer.os > 0 && peer.os < OS_NAMES.length ? OS_NAMES[peer.os] : ""), b(""), b(peer.computer),
                b(peer.user), b(""), b(""), b(cpu), b(""),
                b(TimeZone.getDefault().getID()), totalMemory(),
                list(none), new int[0], new int[0],
                list(adapterNames), list(macs), list(ips), list(masks), list(empty), list(empty), list(empty),
                list(drives), list(processors), list(none), list(none));
    }
}
