package app.input;

import app.modes.PointerDeviceType;

/**
 * Links pointer device capabilities to app.modes.PointerDeviceType values, narrowed to a byte, and
 * to single-bit flags. fromFlags picks a capability from a bit set and fromProtocolValue picks one
 * from the byte value; both fall back to msrcc_none.
 */
public enum MouseCapability {
    msrcc_none(PointerDeviceType.msrcc_none, 0),
    msrcc_button(PointerDeviceType.msrcc_button, 1),
    msrcc_pointer(PointerDeviceType.msrcc_pointer, 2),
    msrcc_trackball(PointerDeviceType.msrcc_trackball, 4),
    msrcc_position(PointerDeviceType.msrcc_position, 8),
    msrcc_joystick(PointerDeviceType.msrcc_joystick, 16);

    private final byte protocolValue;
    private final int flags;

    MouseCapability(PointerDeviceType value, int i) {
        this.protocolValue = (byte) value.getValue();
        this.flags = i;
    }

    /**
     * Returns the first constant, in declaration order, whose bit is set in the low eight bits of
     * flags. msrcc_none is skipped because its flag of 0 would match any input. For example, 6
     * (pointer plus trackball) gives msrcc_pointer, and 256 masks to 0 and gives msrcc_none.
     */
    public static MouseCapability fromFlags(int flags) {
        for (MouseCapability mouseCapability : values()) {
            if (mouseCapability != msrcc_none) {
                int intFlags = mouseCapability.getFlags();
                if (intFlags == (mouseCapability.getFlags() & flags & 255)) {
                    return mouseCapability;
                }
            }
        }
        return msrcc_none;
    }

    public static MouseCapability fromProtocolValue(byte value) {
        for (MouseCapability mouseCapability : values()) {
            if (mouseCapability.getProtocolValue() == value) {
                return mouseCapability;
            }
        }
        return msrcc_none;
    }

    public int getFlags() {
        return this.flags;
    }

    public byte getProtocolValue() {
        return this.protocolValue;
    }
}
