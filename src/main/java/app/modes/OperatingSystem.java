package app.modes;

/**
 * Defines the supported platforms
 */
public enum OperatingSystem {
    /**
     * Unknown operating system
     */
    os_unknown(0),

    /**
     * Microsoft operating systems
     */
    os_windows(1),

    /**
     * Linux based systems
     */
    os_linux(2),
    os_freebsd(3),

    /**
     * Apple operating systems
     */
    os_macos(4),
    os_ios(5),

    /**
     * Android operating systems
     */
    os_android(6),
    os_tvos(7);

    private final int value;

    OperatingSystem(final int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 7 without gaps; os_unknown is 0, and any other value returns def, which may be
     * null if the caller passes null.
     */
    public static OperatingSystem fromValue(final int value, final OperatingSystem def) {
        for (OperatingSystem l : OperatingSystem.values()) {
            if (l.getValue() == value) {
                return l;
            }
        }
        return def;
    }

    public int getValue() {
        return this.value;
    }
}
