package app.modes;

/**
 * Defines an invitation user action
 */
public enum InviteEvent {

    /**
     * Show up invitation dialog
     */
    evt_show((byte) 0),

    /**
     * User accepted
     */
    evt_accept((byte) 1),

    /**
     * User declined
     */
    evt_decline((byte) 2);

    /**
     * Byte codes 0 to 2; there is no reverse lookup, so decoding happens elsewhere.
     */
    private final byte value;

    InviteEvent(final byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }
}
