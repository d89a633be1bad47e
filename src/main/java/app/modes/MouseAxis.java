/*
 * Bits 1 and 2 mark the x and y axes; ORed together, 3 means both.
 */
package app.modes;

public enum MouseAxis {
    maf_axis_x(1),
    maf_axis_y(1 << 1);

    private final int value;

    MouseAxis(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
