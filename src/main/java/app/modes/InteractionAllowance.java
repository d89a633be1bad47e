/*
 * Encodes the three interaction allowances as codes 0 to 2, which fromCode maps back.
 */
package app.modes;

public enum InteractionAllowance {
    ia_allow_always(0),
    ia_allow_running(1),
    ia_allow_never(2);

    private final int code;

    InteractionAllowance(int code) {
        this.code = code;
    }

    /**
     * A code outside 0 to 2, such as -1, returns the caller's fallback.
     */
    public static InteractionAllowance fromCode(int code, InteractionAllowance fallback) {
        for (InteractionAllowance value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
