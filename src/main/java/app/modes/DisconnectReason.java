package app.modes;

/**
 * Codes 0 to 32 without gaps; desk_rt_unknown at 0 is what a zeroed value maps to.
 */
public enum DisconnectReason {
    desk_rt_unknown(0),                     //<! Unknown error
    desk_rt_quit(1),                     //<! Quit
    desk_rt_ipc_error(2),                //<! IPC error
    desk_rt_auth_failed(3),              //<! Authentication failed
    desk_rt_user_close(4),               //<! User has closed the connection
    desk_rt_invalid_ver(5),              //<! Invalid protocol version
    desk_rt_rejected(6),                 //<! Rejected
    desk_rt_logon_disabled(7),           //<! Logon is disabled
    desk_rt_no_logon_frontend(8),        //<! No logon frontend available
    desk_rt_switched_sides(9),           //<! Switched sides
    desk_rt_console_disconnected(10),    //<! Console has disconnected
    desk_rt_session_ended(11),           //<! Session has ended
    desk_rt_retry_limit_reached(12),     //<! Retry limit has been reached
    desk_rt_restarting(13),              //<! Restarting
    desk_rt_acl_denied(14),              //<! Denied by access control list
    desk_rt_playback_file_not_found(15), //<! Playback file could not be found
    desk_rt_playback_file_damaged(16),   //<! Playback file is damaged
    desk_rt_playback_file_invalid(17),   //<! Playback file is invalid
    desk_rt_display_server_not_supported(18), //<! Display server not supported
    desk_rt_kicked(19),                  //<! Kicked
    desk_rt_vpn_not_supported(20),       //<! VPN not supported
    desk_rt_no_capture_permissions(21),  //<! No capture permissions
    desk_rt_vpn_already_in_use(22),      //<! VPN already in use
    desk_rt_two_factor_auth_failed(23),  //<! 2-factor authentication failed
    desk_rt_two_factor_auth_not_supported(24), //<! 2-factor authentication not supported
    desk_rt_protocol_error(25),          //<! Protocol error
    desk_rt_internal_error(26),          //<! Internal error
    desk_rt_auto_disconnect(27),         //<! Automatic disconnect
    desk_rt_incoming_limit_reached(28),  //<! Limit of incoming connections has been reached
    desk_rt_could_not_remove_wallpaper(29),    //<! Could not remove the wallpaper
    desk_rt_file_transfer_not_supported(30),   //<! File transfer is not supported
    desk_rt_lockdown(31),                //<! Lockdown
    desk_rt_rejected_no_license(32);       //<! Rejected because of missing license
    private final int value;

    DisconnectReason(final int value) {
        this.value = value;
    }

    /**
     * Linear search; any value outside 0 to 32 returns def, which may be null if the caller passes
     * null. desk_rt_quit is 1, so only 0 means unknown.
     */
    public static DisconnectReason fromValue(final int value, final DisconnectReason def) {
        for (DisconnectReason l : DisconnectReason.values()) {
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
