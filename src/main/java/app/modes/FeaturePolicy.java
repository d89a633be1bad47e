/*
 * Maps feature policies to integer codes and back; fromCode scans values() in declaration order
 * and returns the first match, or the caller's fallback when none matches.
 */
package app.modes;

public enum FeaturePolicy {
    fp_forced_off(0),
    fp_forced_on(1),
    fp_user_setting(2),
    fp_admin_setting(3),
    // Shares its code with fp_admin_setting, so fromCode(3) yields fp_admin_setting.
    fp_max_value(3);

    private final int code;

    FeaturePolicy(int code) {
        this.code = code;
    }

    /**
     * The fallback is returned as given, so a null fallback yields null; e.g. fromCode(7,
     * fp_user_setting) returns fp_user_setting.
     */
    public static FeaturePolicy fromCode(int code, FeaturePolicy fallback) {
        for (FeaturePolicy value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
