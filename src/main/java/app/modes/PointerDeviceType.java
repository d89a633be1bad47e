package app.modes;

/**
 * Sequential codes 0 to 5, one device type per value rather than combinable bits.
 */
public enum PointerDeviceType {
    msrcc_none(0),

    // simple button
    msrcc_button(1),

    // simple pointer (e.g. as mouses give)
    msrcc_pointer(2),

    // scroll wheel / track ball
    msrcc_trackball(3),

    // 2d or 3d positional input
    msrcc_position(4),

    // control pad
    msrcc_joystick(5);

    private final int value;

    PointerDeviceType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
