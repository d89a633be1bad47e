/*
 * Translates mouse operations between app.modes.MouseOperation values, narrowed to a byte, and
 * numeric op codes. fromOpCode and fromProtocolValue both scan the constants in declaration order
 * and return the first match, or mop_none when nothing matches.
 */
package app.input;

public enum MouseOperation {
    /**
     * mop_none and mop_cancel share opCode 3, and fromOpCode does not match mop_none,
     * so opCode 3 yields mop_cancel.
     */
    mop_none(app.modes.MouseOperation.mop_none, 3),
    mop_start(app.modes.MouseOperation.mop_start, 0),
    mop_finish(app.modes.MouseOperation.mop_finish, 1),
    mop_cancel(app.modes.MouseOperation.mop_cancel, 3),
    mop_move(app.modes.MouseOperation.mop_move, 2),
    mop_pointer_down(app.modes.MouseOperation.mop_pointer_down, 5),
    mop_pointer_up(app.modes.MouseOperation.mop_pointer_up, 6),
    mop_hover_enter(app.modes.MouseOperation.mop_hover_enter, 9),
    mop_hover_exit(app.modes.MouseOperation.mop_hover_exit, 10),
    mop_hover_move(app.modes.MouseOperation.mop_hover_move, 7),
    mop_scroll(app.modes.MouseOperation.mop_scroll, 8),
    mop_btn_press(app.modes.MouseOperation.mop_btn_press, 11),
    mop_btn_release(app.modes.MouseOperation.mop_btn_release, 12);

    private final byte protocolValue;
    private final int opCode;

    /**
     * The getValue result is cast to byte, so only its low eight bits are kept, and those are what
     * fromProtocolValue compares.
     */
    MouseOperation(app.modes.MouseOperation mouseOperation, int i2) {
        this.protocolValue = (byte) mouseOperation.getValue();
        this.opCode = i2;
    }

    /**
     * Op code 4 belongs to no constant and returns mop_none, as do negative codes and codes above
     * 12.
     */
    public static MouseOperation fromOpCode(int i) {
        for (MouseOperation mouseOperation : values()) {
            if (mouseOperation != mop_none && mouseOperation.getOpCode() == i) {
                return mouseOperation;
            }
        }
        return mop_none;
    }

    /**
     * Unlike fromOpCode, this scan does not skip mop_none. Because mop_none is declared first, it
     * wins any byte value it shares with a later constant.
     */
    public static MouseOperation fromProtocolValue(byte b) {
        for (MouseOperation mouseOperation : values()) {
            if (mouseOperation.getProtocolValue() == b) {
                return mouseOperation;
            }
        }
        return mop_none;
    }

    public int getOpCode() {
        return this.opCode;
    }

    public byte getProtocolValue() {
        return this.protocolValue;
    }
}
