/*
 * Maps each clipboard setting to a fixed integer code, read back through getCode.
 */
package app.modes;

public enum ClipboardSetting {
    cs_none(0),
    cs_keep(1),
    cs_copy(2);

    private final int code;

    ClipboardSetting(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
