/*
 * Numbers the privacy features 0 to 16, plus pf_feature_count at 17; fromCode scans the constants
 * and returns the fallback for unknown codes.
 */
package app.modes;

public enum PrivacyFeature {
    pf_input(0),
    pf_audio(1),
    pf_clipboard(2),
    pf_block_input(3),
    pf_sas(4),
    pf_file_manager(5),
    pf_lock_account(6),
    pf_record_session(7),
    pf_whiteboard(8),
    pf_tcp_tunnel(9),
    pf_vpn(10),
    pf_privacy_feature(11),
    pf_clipboard_files(12),
    pf_restart(13),
    pf_sysinfo(14),
    pf_mouse_pointer(15),
    pf_modify_forbidden_windows(16),
    /**
     * Its code equals the number of constants declared before it, and fromCode(17, ...) returns
     * this constant rather than the fallback.
     */
    pf_feature_count(17);

    private final int code;

    PrivacyFeature(int code) {
        this.code = code;
    }

    public static PrivacyFeature fromCode(int code, PrivacyFeature fallback) {
        for (PrivacyFeature value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
