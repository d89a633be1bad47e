/*
 * Maps restart modes to codes 0 to 3, with restart_invalid taking 0.
 */
package app.modes;

public enum RestartMode {
    restart_invalid(0),
    restart_normal(1),
    restart_safemode(2),
    restart_credentials(3);

    private final int code;

    RestartMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
