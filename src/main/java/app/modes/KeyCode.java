/*
 * Assigns each keyboard key a distinct integer code; the codes run consecutively from 0x00 to 0x7B
 * in declaration order, so each constant's code equals its ordinal.
 */
package app.modes;

public enum KeyCode {
    KC_INVALID(0x00),
    KC_UNICODE(0x01),
    KC_ESCAPE(0x02),
    KC_F1(0x03),
    KC_F2(0x04),
    KC_F3(0x05),
    KC_F4(0x06),
    KC_F5(0x07),
    KC_F6(0x08),
    KC_F7(0x09),
    KC_F8(0x0A),
    KC_F9(0x0B),
    KC_F10(0x0C),
    KC_F11(0x0D),
    KC_F12(0x0E),
    KC_PRINT(0x0F),
    KC_SCROLL(0x10),
    KC_PAUSE(0x11),
    KC_BACKTICK(0x12),
    /**
     * Digit keys run 1 to 9 then 0, following the top keyboard row rather than numeric order; e.g.
     * KC_0 is 0x1C, right after KC_9 at 0x1B.
     */
    KC_1(0x13),
    KC_2(0x14),
    KC_3(0x15),
    KC_4(0x16),
    KC_5(0x17),
    KC_6(0x18),
    KC_7(0x19),
    KC_8(0x1A),
    KC_9(0x1B),
    KC_0(0x1C),
    KC_MINUS(0x1D),
    KC_EQUAL(0x1E),
    KC_BACKSPACE(0x1F),
    KC_TAB(0x20),
    /**
     * Letters follow keyboard row order (Q W E R T Y), not alphabetical order, so KC_A at 0x2F
     * comes after KC_P at 0x2A.
     */
    KC_Q(0x21),
    KC_W(0x22),
    KC_E(0x23),
    KC_R(0x24),
    KC_T(0x25),
    KC_Y(0x26),
    KC_U(0x27),
    KC_I(0x28),
    KC_O(0x29),
    KC_P(0x2A),
    KC_LBRACKET(0x2B),
    KC_RBRACKET(0x2C),
    KC_BACKSLASH(0x2D),
    KC_CAPSLOCK(0x2E),
    KC_A(0x2F),
    KC_S(0x30),
    KC_D(0x31),
    KC_F(0x32),
    KC_G(0x33),
    KC_H(0x34),
    KC_J(0x35),
    KC_K(0x36),
    KC_L(0x37),
    KC_SEMICOLON(0x38),
    KC_QUOTE(0x39),
    KC_RETURN(0x3A),
    KC_LSHIFT(0x3B),
    KC_Z(0x3C),
    KC_X(0x3D),
    KC_C(0x3E),
    KC_V(0x3F),
    KC_B(0x40),
    KC_N(0x41),
    KC_M(0x42),
    KC_COMMA(0x43),
    KC_PERIOD(0x44),
    KC_SLASH(0x45),
    KC_RSHIFT(0x46),
    KC_LCTRL(0x47),
    KC_LWIN(0x48),
    KC_LALT(0x49),
    KC_SPACE(0x4A),
    KC_RALT(0x4B),
    KC_RWIN(0x4C),
    KC_APPS(0x4D),
    KC_RCTRL(0x4E),
    KC_INSERT(0x4F),
    KC_HOME(0x50),
    KC_PAGE_UP(0x51),
    KC_DELETE(0x52),
    KC_END(0x53),
    KC_PAGE_DOWN(0x54),
    KC_UP(0x55),
    KC_LEFT(0x56),
    KC_DOWN(0x57),
    KC_RIGHT(0x58),
    KC_NUM_LOCK(0x59),
    KC_NUM_DIVIDE(0x5A),
    KC_NUM_MULTIPLY(0x5B),
    KC_NUM_MINUS(0x5C),
    /**
     * Number-pad keys follow the pad's row layout, 7 8 9 then 4 5 6 then 1 2 3, so KC_NUM_1 is
     * 0x64 while KC_NUM_7 is 0x5D.
     */
    KC_NUM_7(0x5D),
    KC_NUM_8(0x5E),
    KC_NUM_9(0x5F),
    KC_NUM_PLUS(0x60),
    KC_NUM_4(0x61),
    KC_NUM_5(0x62),
    KC_NUM_6(0x63),
    KC_NUM_1(0x64),
    KC_NUM_2(0x65),
    KC_NUM_3(0x66),
    KC_NUM_ENTER(0x67),
    KC_NUM_0(0x68),
    KC_NUM_PERIOD(0x69),
    KC_LTGT(0x6A),
    KC_MUHENKAN(0x6B),
    KC_HENKAN(0x6C),
    KC_HIRAGANA(0x6D),
    KC_YEN(0x6E),
    KC_JA_BACKSLASH(0x6F),
    KC_OEM_3(0x70),
    KC_JP_MAC_KANA(0x71),
    KC_JP_MAC_EISU(0x72),
    /**
     * The KC_AND_ keys fill 0x73 to 0x79, except KC_AND_APPS, which sits after KC_BREAK at 0x7B.
     */
    KC_AND_BACK(0x73),
    KC_AND_HOME(0x74),
    KC_AND_MENU(0x75),
    KC_AND_POWER(0x76),
    KC_AND_VOLUME_UP(0x77),
    KC_AND_VOLUME_DOWN(0x78),
    KC_AND_DPAD_CENTER(0x79),
    KC_BREAK(0x7A),
    KC_AND_APPS(0x7B);

    private final int code;

    KeyCode(int code) {
        this.code = code;
    }

    /**
     * Because codes match ordinals, getCode() equals ordinal() for every constant; inserting or
     * reordering constants without renumbering would break that.
     */
    public int getCode() {
        return code;
    }
}
