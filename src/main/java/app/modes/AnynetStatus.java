package app.modes;

/**
 * Represents the status code of an operation
 */
public enum AnynetStatus {
    /**
     * Unknown error
     */
    anynet_unknown(0),

    /**
     * Operation successfully executed
     */
    anynet_success(1),

    /**
     * Invalid protocol version
     */
    anynet_invalid_ver(2),

    /**
     * Invalid id specified
     */
    anynet_invalid_cid(3),

    /**
     * Invalid certificate
     */
    anynet_invalid_cert(4),

    /**
     * Invalid alias
     */
    anynet_invalid_alias(5),

    /**
     * Network error
     */
    anynet_network_error(6),

    /**
     * Internal error
     */
    anynet_internal_error(7),

    /**
     * Conflict
     */
    anynet_conflict(8),

    /**
     * Decoding error
     */
    anynet_decode_error(9),

    /**
     * Relay is full
     */
    anynet_relay_full(10),

    /**
     * Connection to self
     */
    anynet_connect_self(11),

    /**
     * Invalid zone
     */
    anynet_invalid_zone(12),

    /**
     * Time limit reached
     */
    anynet_time_limit(13),

    /**
     * Connection limit reached
     */
    anynet_conn_limit(14),

    /**
     * Client limit reached
     */
    anynet_client_limit(15),

    /**
     * Connection has been closed
     */
    anynet_closed(16),

    /**
     * Invalid Key
     */
    anynet_invalid_key(17),

    /**
     * Not supported
     */
    anynet_not_supported(18),

    /**
     * Connection blocked
     */
    anynet_blocked(19),

    /**
     * Connection closed by API
     */
    anynet_closed_api(20),

    /**
     * License has expired
     */
    anynet_license_expired(21),

    /**
     * Code 22 keeps the sequence gapless between anynet_license_expired and anynet_not_found.
     */
    anynet_no_woa_found(22),

    /**
     * Target not found
     */
    anynet_not_found(23),

    /**
     * Connection has reached end of stream
     */
    anynet_end_of_stream(24),

    /**
     * Connection has been closed by user
     */
    anynet_closed_user(25),

    /**
     * The roster has reached its limit
     */
    anynet_roster_limit(26),

    /**
     * Operation has failed due to overload
     */
    anynet_overload(27),

    /**
     * Connection has timed out due to keepalive
     */
    anynet_keepalive_timeout(28),

    /**
     * Object not modified
     */
    anynet_not_modified(29),

    /**
     * No dns entry
     */
    anynet_no_dns_entry(30),

    /**
     * Authentication required
     */
    anynet_auth_required(31),

    /**
     * Authentication denied
     */
    anynet_auth_denied(32),

    /**
     * This session needs to cool down for some time
     */
    anynet_session_cooldown(33),

    /**
     * Client is offline
     */
    anynet_client_offline(34),

    /**
     * Postponed
     */
    anynet_postponed(35),

    /**
     * Conflict with license
     */
    anynet_license_conflict(36),

    /**
     * The entered email is invalid
     */
    anynet_invalid_email(37),

    /**
     * Not verified
     */
    anynet_not_verified(38),

    /**
     * The entered password does not match with the defined password policy
     */
    anynet_pw_policy_violation(39),

    /**
     * Operation is restricted for free users.
     */
    anynet_free_user_restriction(40),

    /**
     * The organization does not exist
     */
    anynet_org_not_found(41),

    /**
     * The license connection limit has been reached.
     */
    anynet_license_conn_limit(42),

    /**
     * The roster contents limit has been reached.
     */
    anynet_roster_contents_limit(43),

    /**
     * License is not active
     */
    anynet_license_inactive(44);

    private final int value;

    AnynetStatus(final int value) {
        this.value = value;
    }

    /**
     * Codes run 0 to 44 without gaps, so the search finds a member for every value in that range
     * and returns def for anything outside it. anynet_success is 1 rather than 0; a zeroed or
     * unset status decodes to anynet_unknown, not success. Adding a member with a duplicate code
     * would make only the earlier one reachable through this lookup.
     */
    public static AnynetStatus fromValue(final int value, final AnynetStatus def) {
        for (AnynetStatus l : AnynetStatus.values()) {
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
