/*
 * Maps the two file restore states to codes 0 and 1; fromCode reverses this, returning the
 * fallback for any other code.
 */
package app.modes;

public enum FileRestoreState {
    frf_disabled(0),
    frf_enabled(1);

    private final int code;

    FileRestoreState(int code) {
        this.code = code;
    }

    public static FileRestoreState fromCode(int code, FileRestoreState fallback) {
        for (FileRestoreState value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
