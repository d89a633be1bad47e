package app.modes;

/**
 * Sequential codes 0 to 12, not bits; a value holds exactly one operation.
 */
public enum MouseOperation {
    mop_none(0),
    mop_start(1),
    mop_finish(2),
    mop_cancel(3),
    mop_move(4),
    mop_pointer_down(5),
    mop_pointer_up(6),

    /**
     * Entered a hoverable area
     */
    mop_hover_enter(7),

    /**
     * Left a hoverable area
     */
    mop_hover_exit(8),

    /**
     * Hovering within a hoverable area
     */
    mop_hover_move(9),

    /**
     * Mouse scroll event
     */
    mop_scroll(10),

    /**
     * Generic button press
     */
    mop_btn_press(11),

    /**
     * Generic button release
     */
    mop_btn_release(12);

    private final int value;

    MouseOperation(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
