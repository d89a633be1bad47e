package app.modes;

/**
 * Defines if a client can be kicked out
 */
public enum KickoutSetting {
    /**
     * Kickout is disabled
     */
    kickout_disabled(0),

    /**
     * Kickout is enabled
     */
    kickout_enabled(1);

    private final int value;

    KickoutSetting(final int value) {
        this.value = value;
    }

    /**
     * Only 0 and 1 are known codes; any other value, negative ones included, returns defaultV.
     */
    public static KickoutSetting fromValue(final int value, final KickoutSetting defaultV) {
        for (KickoutSetting t : KickoutSetting.values()) {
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
