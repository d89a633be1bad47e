/*
 * Gives each button down and up event its own bit from 0x0001 to 0x0200, plus hwheel at 0x0400, so
 * events combine by OR; none is 0.
 */
package app.modes;

public enum MouseEventFlags{
    none(0),
    left_down(0x0001),
    left_up(0x0002),
    right_down(0x0004),
    right_up(0x0008),
    middle_down(0x0010),
    middle_up(0x0020),
    x1_down(0x0040),
    x1_up(0x0080),
    x2_down(0x0100),
    x2_up(0x0200),
    hwheel(0x0400);

    private final int value;

    MouseEventFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
