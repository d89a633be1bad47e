/*
 * Converts an int to SortOrder via fromValue, passing so_default as the default value.
 */
package app.input;

import app.modes.SortOrder;

public class SoOptionFactory {
    public static SortOrder fromInt(int i) {
        return SortOrder.fromValue(i, SortOrder.so_default);
    }
}
