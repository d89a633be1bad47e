/*
 * Converts an int to OperatingSystem, with os_unknown as the default, and turns a constant into a
 * display name.
 */
package app.input;

import app.modes.OperatingSystem;

public class OsNames {

    public static OperatingSystem fromInt(int i) {
        return OperatingSystem.fromValue(i, OperatingSystem.os_unknown);
    }
    /**
     * Returns null for os_unknown and for any constant without a case. A null argument throws
     * NullPointerException from the switch.
     */
    public static String getOsName(OperatingSystem operatingSystem) {
        switch (operatingSystem) {
            case os_windows:
                return "Windows";
            case os_linux:
                return "Linux";
            case os_freebsd:
                return "FreeBSD";
            case os_macos:
                return "macOS";
            case os_ios:
                return "iOS";
            case os_android:
                return "Android";
            case os_tvos:
                return "tvOS";
            default:
                return null;
        }
    }
}
