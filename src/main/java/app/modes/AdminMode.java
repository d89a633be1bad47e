/*
 * Maps admin mode off and on to the integer codes 0 and 1, and turns a received code back into a
 * constant through fromValue.
 */
package app.modes;

public enum AdminMode {
    adm_off(0),
    adm_on(1);

    private final int value;

    AdminMode(final int value) {
        this.value = value;
    }

    /**
     * Checks the constants in declaration order; any code other than 0 or 1 returns def, which may
     * be null.
     */
    public static AdminMode fromValue(final int value, final AdminMode def) {
        for (AdminMode l : AdminMode.values()) {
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
