/*
 * Numbers the dialog kinds 0 to 9 and maps a code back to its kind, with a caller-supplied default
 * for unknown codes.
 */
package app.modes;

public enum DialogType {
    invalid_dlg(0),
    connecting_dlg(1),
    negotiating_dlg(2),
    authenticating_dlg(3),
    deprecated_dlg(4),
    wait_accept_dlg(5),
    disconnected_dlg(6),
    auto_reconnect_dlg(7),
    wait_for_image_dlg(8),
    bandwidth_limited_dlg(9);

    private final int value;

    DialogType(final int value) {
        this.value = value;
    }

    /**
     * Returns the first constant whose code matches; invalid_dlg is 0, so a caller who wants
     * unknown codes treated as invalid passes invalid_dlg as def.
     */
    public static DialogType fromValue(final int value, final DialogType def) {
        for (DialogType l : DialogType.values()) {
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
