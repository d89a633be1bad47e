package app.modes;

/**
 * mbtn_none is 0 and every other button is a distinct bit, so pressed buttons can be ORed into one
 * mask.
 */
public enum MouseButton {
    mbtn_none(0),
    mbtn_primary(1 /*left */),
    mbtn_secondary(1 << 1 /*right */),
    mbtn_tertiary(1 << 2 /*middle */),
    /**
     * Side buttons aka 'back' and 'forward' buttons
     */
    mbtn_back(1 << 3),
    mbtn_forward(1 << 4),

    mbtn_stylus_primary(1 << 5),
    mbtn_stylus_secondary(1 << 6);

    private final int value;

    MouseButton(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
