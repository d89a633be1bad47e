package app.modes;

public enum KeyOperation {
    /**
     * Press a key
     */
    op_key(0),
    /**
     * Press a key and type the according character
     */
    op_char_key(1),
    /**
     * Type a character
     */
    op_char(2);

    private final int value;

    KeyOperation(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear search over the members; an unknown code returns defaultPlatformId, which may be null
     * if the caller passes null.
     */
    public static KeyOperation fromValue(final int value, final KeyOperation defaultPlatformId) {
        for (KeyOperation t : values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return defaultPlatformId;
    }


}
