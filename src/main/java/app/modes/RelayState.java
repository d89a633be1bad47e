/*
 * Gives four relay connection states codes 0 to 3; getCode and getValue both return the same code.
 */
package app.modes;

public enum RelayState {
    relay_disconnected(0),
    relay_connecting(1),
    relay_connected(2),
    relay_fatal_error(3);

    private final int code;

    RelayState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }
}
