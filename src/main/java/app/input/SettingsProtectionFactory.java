/*
 * Converts an int to SettingsProtection via fromValue, passing settings_protection_unknown as the
 * default value.
 */
package app.input;

import app.modes.SettingsProtection;

public class SettingsProtectionFactory {
    public static SettingsProtection fromInt(int i) {
        return SettingsProtection.fromValue(i, SettingsProtection.settings_protection_unknown);
    }
}
