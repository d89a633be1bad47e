/*
 * Converts an int to AdminMode via fromValue, passing adm_off as the default value.
 */
package app.input;

import app.modes.AdminMode;

public class AdmOffFactory {
    public static AdminMode fromInt(int i) {
        return AdminMode.fromValue(i, AdminMode.adm_off);
    }
}
