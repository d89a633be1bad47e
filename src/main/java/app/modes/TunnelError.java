package app.modes;

public enum TunnelError {
    /**
     * no tunnel error occurred
     */
    error_no_error(0),

    /**
     * no ip address found
     */
    error_no_ip_found(1),


    /**
     * tunnel device error
     */
    error_tun_device(2),

    /**
     * the tunnel is not supported
     */
    error_not_supported_tun(3),

    /**
     * the client does not support tunneling
     */
    error_not_supported_client(4),

    /**
     * an error from the remote side has been received.
     */
    error_remote_error(5),

    /**
     * the ip address was rejected.
     */
    error_ip_rejected(6),

    /**
     * the tunnel could not be prepared for usage.
     */
    error_preparation_failed(7),

    /**
     * The tun device is already in use.
     */
    error_tun_already_in_use(8),

    /**
     * Mixed ipv4 and ipv6
     */
    error_mixed_ipv4_ipv6(9);

    private final int value;

    TunnelError(final int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 9 without gaps; error_no_error is 0 and values outside the range return def.
     */
    public static TunnelError fromValue(final int value, final TunnelError def) {
        for (TunnelError l : TunnelError.values()) {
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
