package app.modes;

/**
 * Defines the source of a pointer
 */
public enum PointerSource {
    /**
     * Unknown source
     */
    msrc_unknown(0),
    /**
     * Mouse
     */
    msrc_mouse(1),
    /**
     * Touch screen
     */

    msrc_touchscreen(2);

    private final int value;

    PointerSource(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
