/*
 * Assigns integer ids 1 to 20 to session settings; no setting uses 0, and a constant is read only
 * through getValue, since this enum has no reverse lookup.
 */
package app.modes;

/**
 * Identifiers of the settings of a session
 */
public enum SessionSetting {
    CONTROL_MOUSE_AND_KEYBOARD(1),

    SYNCHRONIZE_CLIPBOARD(2),

    BLOCK_USER_INPUT(3),

    TRANSMIT_AUDIO(4),

    AUTOMATIC_KEYBOARD(5),

    QUALITY(6),

    QUALITY_ADAPTIVE(7),

    SHOW_REMOTE_CURSOR(8),

    TOUCH_MODE(9),

    VPN_AUTO_CONFIG(10),

    VPN_START_IP(11),

    VPN_LOCAL_IP(12),

    VPN_REMOTE_IP(13),

    VPN_SUBNET(14),

    FOLLOW_REMOTE_CURSOR(15),

    LOCK_ACCOUNT(16),

    QUALITY_LOSSLESS(17),

    FOLLOW_REMOTE_FOCUS(18),

    /**
     * The text and file clipboard settings, 19 and 20, have ids separate from
     * SYNCHRONIZE_CLIPBOARD at 2.
     */
    SYNCHRONIZE_CLIPBOARD_TEXT(19),

    SYNCHRONIZE_CLIPBOARD_FILES(20);

    private final int value;

    SessionSetting(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
