/*
 * Gives the error dialog kinds consecutive codes 0 to 17, with invalid_errdlg at 0, and resolves a
 * received code through fromValue.
 */
package app.modes;

/**
 * Types of error dialogs
 */
public enum ErrorDialogType {
    /**
     * invalid
     */
    invalid_errdlg(0),
    out_of_memory(1),
    desktop_access_denied(2),
    switch_sides_failed(3),
    backend_fault(4),
    backend_elevation_failed(5),
    backend_elevation_denied(6),
    incorrect_credentials(7),

    restart_failed(8),

    restart_no_elevation(9),

    restart_not_allowed(10),

    performance_hint(11),

    wait_for_auth(12),

    display_not_supported(13),

    privacy_failed(14),

    privacy_denied(15),

    privacy_not_supported(16),

    /**
     * restart_incorrect_credentials takes 17, after the privacy codes and not right after
     * restart_not_allowed, so codes are not grouped by prefix.
     */
    restart_incorrect_credentials(17);

    private final int value;

    ErrorDialogType(final int value) {
        this.value = value;
    }

    /**
     * Every code from 0 to 17 has exactly one constant, so def comes back only for codes outside
     * that range.
     */
    public static ErrorDialogType fromValue(final int value, final ErrorDialogType def) {
        for (ErrorDialogType l : ErrorDialogType.values()) {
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
