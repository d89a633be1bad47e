package app.modes;

/**
 * Defines a set of UI flags.
 */
public enum UiFlags {

    /**
     * Close on click
     */
    uf_close_on_click(1),

    /**
     * Show a close button
     */
    uf_show_close_button(1 << 1),

    /**
     * Show for unlicensed versions
     */
    uf_show_unlicensed(1 << 2),

    /**
     * Show for licensed versions
     */
    uf_show_licensed(1 << 3);

    private final int value;

    UiFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
