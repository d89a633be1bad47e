/*
 * Numbers four online states 0 to 3 and converts a received code back to a state.
 */
package app.modes;

public enum OnlineStatus {
    os_unknown(0),
    os_offline(1),
    os_online(2),
    os_unmonitored(3);

    private final int value;

    OnlineStatus(final int value) {
        this.value = value;
    }

    /**
     * Codes with no match return def; os_unknown is 0, so passing it as def makes unknown codes
     * read like code 0.
     */
    public static OnlineStatus fromValue(final int value, final OnlineStatus def) {
        for (OnlineStatus l : OnlineStatus.values()) {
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
