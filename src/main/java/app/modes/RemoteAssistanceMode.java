/*
 * Maps the two remote assistance modes to codes 0 and 1; fromCode reverses the mapping and returns
 * the fallback for any other code, such as 2.
 */
package app.modes;

public enum RemoteAssistanceMode {
    rasm_disabled(0),
    rasm_enabled(1);

    private final int code;

    RemoteAssistanceMode(int code) {
        this.code = code;
    }

    public static RemoteAssistanceMode fromCode(int code, RemoteAssistanceMode fallback) {
        for (RemoteAssistanceMode value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
