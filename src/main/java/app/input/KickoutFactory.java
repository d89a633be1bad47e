/*
 * Converts an int to KickoutSetting via fromValue, passing kickout_disabled as the default value.
 */
package app.input;

import app.modes.KickoutSetting;

public class KickoutFactory {
    public static KickoutSetting fromInt(int i) {
        return KickoutSetting.fromValue(i, KickoutSetting.kickout_disabled);
    }
}
