/*
 * Names integer ids for client info slots and session stages, and maps a raw id back to a constant
 * through fromValue.
 */
package app.modes;

public enum ClientInfoId {
    ci_regular_main(0),

    ci_double_width_main(1),

    ci_regular_extra_first(10),

    ci_regular_extra_last(13),

    ci_double_width_extra_first(20),

    ci_double_width_extra_last(23),

    ci_before_session(100),

    ci_during_session(101),

    ci_after_session(102),

    ci_after_app(103),

    ci_bandwidth_limit(104);

    private final int value;

    ClientInfoId(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only the first and last ids of each extra range are constants, so an id such as 11 or 21
     * falls through the loop and returns def.
     */
    public static ClientInfoId fromValue(final int value, final ClientInfoId def) {
        for (ClientInfoId t : ClientInfoId.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return def;
    }
}
