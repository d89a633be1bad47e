/*
 * Numbers roster kinds 0 to 2 and maps a code back to a kind.
 */
package app.modes;

public enum RosterType {
    rt_unknown(0),
    rt_personal(1),
    rt_company(2);

    private final int value;

    RosterType(final int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 2 yield defaultV, and rt_unknown is used only if the caller passes it.
     */
    public static RosterType fromValue(final int value, final RosterType defaultV) {
        for (RosterType t : values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return defaultV;
    }

    public int getValue() {
        return this.value;
    }
}
