/*
 * Pairs each axis with its app.modes.MouseAxis value, exposed as getAxisCode, and a position
 * index: 0 for x and 1 for y.
 */
package app.input;

public enum MouseAxis {
    maf_axis_x(app.modes.MouseAxis.maf_axis_x, 0),
    maf_axis_y(app.modes.MouseAxis.maf_axis_y, 1);

    private final int axisCode;
    private final int axisIndex;

    MouseAxis(app.modes.MouseAxis mouseAxis, int i) {
        this.axisCode = mouseAxis.getValue();
        this.axisIndex = i;
    }

    public int getAxisCode() {
        return this.axisCode;
    }
}
