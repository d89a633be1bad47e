/*
 * Numbers operation results consecutively from 0 to 35 and maps a numeric result back to a
 * constant through fromValue, which falls back to a caller default for codes it does not know.
 */
package app.modes;

/**
 * Generic result codes of operations.
 */
public enum ResultCode {

    /**
     * Code 0 is unknown and success is 1, so a zeroed code never reads as success.
     */
    result_unknown(0),

    result_success(1),

    result_quit(2),

    result_closed(3),

    /**
     * Something took too long to respond.
     */
    result_timeout(4),

    /**
     * Operation aborted.
     */
    result_aborted(5),

    result_invalid_state(6),

    result_invalid_argument(7),

    result_invalid_address(8),

    result_protocol_error(9),

    /**
     * Functionality that does not exist yet.
     */
    result_not_implemented(10),

    result_relay_offline(11),

    result_client_offline(12),

    result_terminated(13),

    /**
     * Functionality that is not supported.
     */
    result_not_supported(14),

    result_proxy_login_required(15),

    result_proxy_login_failed(16),

    result_proxy_not_found(17),

    result_ntlm_not_supported(18),

    result_hash_mismatch(19),

    /**
     * Codes 20, 21 and 24 are offline states separate from plain result_client_offline at 12, so
     * an offline check must compare against each of them.
     */
    result_client_offline_wakeable(20),

    result_client_offline_waking(21),

    result_wol_no_device(22),

    result_wol_not_supported(23),

    result_client_offline_reconnecting(24),

    result_reconnect_failed(25),

    result_outgoing_limit_reached(26),

    result_limit_exceeded(27),

    result_invalid_packet(28),

    result_no_proxy_found(29),

    result_disabled(30),

    result_login_required(31),

    result_login_failed(32),

    result_postpone(33),

    result_reconnect(34),

    result_invitation_invalid(35);

    private final int value;

    ResultCode(final int value) {
        this.value = value;
    }

    /**
     * Every code from 0 to 35 has one constant, so def is returned only for negative codes or
     * codes above 35; def may be null.
     */
    public static ResultCode fromValue(final int value, final ResultCode def) {
        for (ResultCode l : ResultCode.values()) {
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
