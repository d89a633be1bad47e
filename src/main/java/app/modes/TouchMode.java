package app.modes;

/**
 * Touch input handling configuration
 */
public enum TouchMode {
    /**
     * Forward touches directly
     */
    touch_mode_direct(0),

    /**
     * Use touches as mouse
     */
    touch_mode_mouse(1),

    /**
     * Use touches as touchpad
     */
    touch_mode_touchpad(2);

    private final int value;

    TouchMode(final int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 2; touch_mode_direct is 0, so it is what a zeroed value decodes to.
     */
    public static TouchMode fromValue(final int value, final TouchMode def) {
        for (TouchMode l : TouchMode.values()) {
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
