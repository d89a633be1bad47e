/*
 * Maps pointer sources between app.modes.PointerSource values, narrowed to a byte, and multi-bit
 * source flags. Both lookups fall back to msrc_unknown.
 */
package app.input;

import app.modes.PointerSource;

public enum MouseSource {
    msrc_unknown(app.modes.PointerSource.msrc_unknown, 0),
    msrc_mouse(app.modes.PointerSource.msrc_mouse, 8194),
    msrc_touchscreen(app.modes.PointerSource.msrc_touchscreen, 4098);

    private final byte protocolValue;
    private final int flags;

    MouseSource(PointerSource mouseSource, int i2) {
        this.protocolValue = (byte) mouseSource.getValue();
        this.flags = i2;
    }

    /**
     * Matches when every bit of a constant's flags is present in i. 8194 and 4098 share the bit
     * with value 2. Input holding both full patterns yields msrc_mouse because it is checked
     * first, while 2 alone yields msrc_unknown.
     */
    public static MouseSource fromFlags(int i) {
        for (MouseSource mouseSource : values()) {
            if (mouseSource != msrc_unknown && mouseSource.getFlags() == (mouseSource.getFlags() & i)) {
                return mouseSource;
            }
        }
        return msrc_unknown;
    }

    public static MouseSource fromProtocolValue(byte b) {
        for (MouseSource mouseSource : values()) {
            if (mouseSource.getProtocolValue() == b) {
                return mouseSource;
            }
        }
        return msrc_unknown;
    }

    public int getFlags() {
        return this.flags;
    }

    public byte getProtocolValue() {
        return this.protocolValue;
    }
}
