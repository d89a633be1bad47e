/*
 * Converts an int to OnlineStatus via fromValue, passing os_unknown as the default value.
 */
package app.input;

import app.modes.OnlineStatus;

public class OsTypeFactory {
    public static OnlineStatus fromInt(int i) {
        return OnlineStatus.fromValue(i, OnlineStatus.os_unknown);
    }
}
