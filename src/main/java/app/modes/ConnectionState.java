/*
 * Gives the four connection states the codes 0 to 3 and converts a received code back to a state.
 */
package app.modes;

/**
 * State of a connection
 */
public enum ConnectionState {
    state_offline(0),
    state_connecting(1),
    state_connected(2),
    state_error(3);

    private final int value;

    ConnectionState(final int value) {
        this.value = value;
    }

    /**
     * Does a linear search over values(); a code outside 0 to 3, such as -1 or 4, returns def and
     * does not throw.
     */
    public static ConnectionState fromValue(final int value, final ConnectionState def) {
        for (ConnectionState l : ConnectionState.values()) {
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
