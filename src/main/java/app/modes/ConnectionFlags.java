package app.modes;

/**
 * Flags of a connection.
 */
public enum ConnectionFlags {
    /**
     * No flags
     */
    cf_none((byte) 0),

    /**
     * This a direct connection.
     */
    cf_direct((byte) 1),

    cf_scam((byte) 2),

    cf_paid((byte) 4),

    cf_sid((byte) 8),

    cf_extd((byte) 16),
    /**
     * Keepalive
     */
    cf_keepalive((byte) 32);

    private final byte value;

    ConnectionFlags(final byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }
}
