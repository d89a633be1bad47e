/*
 * Pairs each data sanitize mode with an integer code, 0 to 2, exposed by getCode.
 */
package app.modes;

public enum DataSanitizeMode {
    ds_none(0),
    ds_keep(1),
    ds_erase(2);

    private final int code;

    DataSanitizeMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
