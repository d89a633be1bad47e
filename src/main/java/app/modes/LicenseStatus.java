/*
 * Stores license states as byte codes 0 to 3 and maps a byte back to a state.
 */
package app.modes;

public enum LicenseStatus {
    bt_none((byte) 0),
    bt_expired((byte) 1),
    bt_free((byte) 2),
    bt_expires_soon((byte) 3);

    private final byte value;

    LicenseStatus(final byte value) {
        this.value = value;
    }

    /**
     * Takes a byte, so an int code must be cast first; a negative code, or one of 4 or more,
     * returns def.
     */
    public static LicenseStatus fromValue(final byte value, final LicenseStatus def) {
        for (LicenseStatus l : LicenseStatus.values()) {
            if (l.getValue() == value) {
                return l;
            }
        }
        return def;
    }

    public byte getValue() {
        return this.value;
    }
}
