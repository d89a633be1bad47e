package app.modes;

/**
 * Defines how the settings are protected.
 */
public enum SettingsProtection {

    /**
     * The settings are not protected.
     */
    settings_protection_none(0),

    /**
     * The protection method is unknown.
     */
    settings_protection_unknown(1),

    /**
     * The settings are protected by a device or biometric authentication.
     */
    settings_protection_device_or_biometric(2);

    private final int value;

    SettingsProtection(final int value) {
        this.value = value;
    }

    /**
     * Only 0, 1 and 2 are mapped; note that 0 means no protection, so passing
     * settings_protection_none as def treats unknown codes as unprotected.
     */
    public static SettingsProtection fromValue(final int value, final SettingsProtection def) {
        for (SettingsProtection l : SettingsProtection.values()) {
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
